/*
 * Shows a list of cloud environments fetched from the server and lets the user leave the screen.
 * onCreate binds the views, then loadEnvList requests the list behind a loading dialog. On
 * success, showEnvList puts the response data into a vertical RecyclerView through a
 * ChangeEnvAdapter. On failure, the user is sent to OAuthCardIdActivity and this screen closes.
 * The back area and the OK button both just finish the activity.
 */
package com.gardevik.glm.mobileattendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.adapter.ChangeEnvAdapter;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;
import com.gardevik.glm.mobile.mobile_http_api.bean.ChangeEnvResponse;
import com.gardevik.glm.mobile.mobile_http_api.net.DataModel;
import com.gardevik.glm.mobile.mobile_http_api.net.retrofit.HttpCallback;

import dialog.LoadingDialog;
import logging.Logger;

public class ChangeEnvActivity extends MVPBaseActivity {
    private final String tag = "ChangeEnvActivity";
    RecyclerView recyclerView;
    TextView titleView;
    LinearLayout backLayout;
    Button okButton;



    @Override
    public void setContentView() {
        setContentView(R.layout.activity_changeenv);
    }

    /**
     * Builds a new adapter on each call from changeEnvResponse.getData(), so the list shows
     * exactly the data of the last successful response.
     */
    private void showEnvList(ChangeEnvResponse changeEnvResponse) {
        ChangeEnvAdapter changeEnvAdapter = new ChangeEnvAdapter(this, changeEnvResponse.getData());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置适配器
        recyclerView.setAdapter(changeEnvAdapter);

    }

    private void initUIView() {
        recyclerView = findViewById(R.id.recyclerview_change_env);
        titleView = findViewById(R.id.title_text);
        backLayout = findViewById(R.id.back_layout);
        okButton = findViewById(R.id.change_env_ok);
    }

    private void loadEnvList() {
        // Both callbacks dismiss the loading dialog, so it is cleared whether the request succeeds
        // or fails.
        LoadingDialog.getInstance().show("获取云服务列表中...", this);

        DataModel.getEnvList().subscribe(new HttpCallback<ChangeEnvResponse>() {
            @Override

            public void onSuccess(ChangeEnvResponse result) {
                LoadingDialog.getInstance().dismiss();
                Logger.info(tag,result.toString());
                showEnvList(result);

            }

            @Override
            public void onError(Throwable e) {
                // A failed fetch does not leave the user on an empty list: it shows an error
                // toast, opens OAuthCardIdActivity and finishes this screen.
                super.onError(e);
                LoadingDialog.getInstance().dismiss();
                Logger.info(tag, "onerro+拉去环境列表失败，即将进入登录页"+e.getMessage());
                showToastError("获取云环境服务异常，请稍后再试!");
                Intent intent = new Intent(ChangeEnvActivity.this, OAuthCardIdActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before loadEnvList starts, so recyclerView is already set when the
        // success callback calls showEnvList.
        initUIView();
        titleView.setText("云服务设置");
        loadEnvList();
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }
}
