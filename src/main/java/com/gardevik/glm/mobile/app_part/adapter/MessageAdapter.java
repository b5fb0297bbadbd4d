/*
 * Plain RecyclerView adapter that shows each string of a list owned by the caller as one text row.
 */
package com.gardevik.glm.mobile.app_part.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;

import java.util.List;

/**
 * 描述：调试页消息列表适配器，一行一条消息
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {
    private Context mContext;
    private List<String> list;

    public MessageAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        // Kept by reference and there is no setter. The caller edits this same list and must call
        // a notify method itself for the rows to update.
        this.list = list;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_item, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.message_tv.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return list == null ? 0 : list.size();
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView message_tv;

        public MessageViewHolder(View view) {
            super(view);
            message_tv = view.findViewById(R.id.message_tv);
        }
    }
}
