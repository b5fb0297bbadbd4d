/*
 * Shows environment entries, each with a name and a host, in a RecyclerView. The row whose host
 * equals the host of EnvironmentManager's current environment is highlighted. The adapter
 * remembers the highlighted row's background layout in hasChangeView, so a tap can set that row
 * back to the gray style before it highlights the tapped row. A tap also makes the tapped entry
 * the current ReleaseEnvironment and saves it through SpUtils, together with a change flag and the
 * entry's code.
 */
package com.gardevik.glm.mobile.app_part.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.mobile_http_api.bean.ChangeEnvResponse;
import com.gardevik.glm.mobile.mobile_http_api.common.Constants;
import com.gardevik.glm.mobile.mobile_http_api.environment.EnvironmentManager;
import com.gardevik.glm.mobile.mobile_http_api.environment.ReleaseEnvironment;
import com.gardevik.glm.mobile.mobile_http_api.utils.SpUtils;

import java.util.List;

public class ChangeEnvAdapter extends RecyclerView.Adapter<ChangeEnvAdapter.Myholder> {
    private List<ChangeEnvResponse.DataBean> dataBean;
    private Context context;

    private View view;
    /**
     * This is the background layout of the row now drawn as selected, or null. bind and the click
     * handlers share it.
     */
    private ViewGroup hasChangeView;

    public ChangeEnvAdapter(Context context,List<ChangeEnvResponse.DataBean> dataBean) {
        this.context = context;
        this.dataBean = dataBean;
    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(R.layout.adapter_change_env, parent, false);
        Myholder holder = new Myholder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(Myholder holder, final int position) {
        holder.host_name.setText(dataBean.get(position).getName());
        holder.host_url.setText(dataBean.get(position).getHost());


        // equals is called on the current environment's host, so that host must be non-null
        // whenever a row binds.
        if(EnvironmentManager.INSTANCE().getEnvironment().getHost().equals(dataBean.get(position).getHost())){
            hasChangeView = holder.changeenv_adapter_backlinelayout;
            holder.host_name.setTextColor(context.getResources().getColor(R.color.text_selected));
            holder.host_url.setTextColor(context.getResources().getColor(R.color.text_selected));
            holder.changeenv_adapter_backlinelayout.setBackgroundResource(R.drawable.radius_border_light);
        } else {
            // Holders are recycled, so a layout recorded as selected can be rebound to another
            // entry. Example: row view A shows selected entry 2, then scrolls and is reused for
            // entry 9, so the reference is cleared. Without this, a later tap would reset the
            // styling of a row that now shows entry 9.
            if(hasChangeView == holder.changeenv_adapter_backlinelayout) {
                hasChangeView = null;
            }
            holder.host_name.setTextColor(context.getResources().getColor(R.color.colorDefText));
            holder.host_url.setTextColor(context.getResources().getColor(R.color.colorDefText));
            holder.changeenv_adapter_backlinelayout.setBackgroundResource(R.drawable.radius_border_gray);
        }

        // A new listener replaces the old one on every bind, so position always refers to the
        // entry this holder currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //将之前选中恢复
                if(hasChangeView!=null) {
                    hasChangeView.setBackgroundResource(R.drawable.radius_border_gray);

                    // These lookups search the background layout's subtree, so both text views
                    // must sit inside it.
                    TextView host_url =  hasChangeView.findViewById(R.id.host_url);
                    TextView host_name =  hasChangeView.findViewById(R.id.host_name);

                    host_url.setTextColor(context.getResources().getColor(R.color.colorDefText));
                    host_name.setTextColor(context.getResources().getColor(R.color.colorDefText));
                }

                //选中效果
                holder.host_name.setTextColor(context.getResources().getColor(R.color.text_selected));
                holder.host_url.setTextColor(context.getResources().getColor(R.color.text_selected));
                holder.changeenv_adapter_backlinelayout.setBackgroundResource(R.drawable.radius_border_light);
                hasChangeView = holder.changeenv_adapter_backlinelayout;


                //存对象
                EnvironmentManager.INSTANCE().setEnvironment(new ReleaseEnvironment(dataBean.get(position).getHost(),dataBean.get(position).getName()));
                SpUtils.saveObject(Constants.ENVIRONMENT_KEY,EnvironmentManager.INSTANCE().getEnvironment());
                SpUtils.putString(Constants.CHANGE_ENV,"true");
                SpUtils.putString(Constants.ENV_CODE,dataBean.get(position).getCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        // dataBean must be non-null. An empty list shows no rows.
        return dataBean.size();
    }

    /**
     * Looks up the three views once for each inflated row, so bind does not search the tree again.
     */
    class Myholder extends RecyclerView.ViewHolder {
        TextView host_name, host_url;
        LinearLayout changeenv_adapter_backlinelayout;

        public Myholder(View itemView) {
            super(itemView);
            host_name = (TextView) itemView.findViewById(R.id.host_name);
            host_url = (TextView) itemView.findViewById(R.id.host_url);
            changeenv_adapter_backlinelayout = itemView.findViewById(R.id.changeenv_adapter_backlinelayout);
        }
    }
}
