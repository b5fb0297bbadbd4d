/*
 * Shows a screen, opened for a result, that displays the string the caller passed in and sends a
 * fixed confirmation back. A caller uses startForResult, which stores the string under the
 * H5_PARAM extra with request code 3000. onCreate reads the string and shows it with a prefix.
 * Tapping the finish button sets RESULT_OK with a true SALARY_VERIFY_RESULT flag and a message,
 * then closes the screen. The toolbar back area closes it without calling setResult, so the caller
 * gets the default cancelled result.
 */
package com.gardevik.glm.mobileattendance.activity.salary_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;
import com.gardevik.glm.mobile.app_part.base_mvp.MVPBaseActivity;

public class SaralyVerifyActivity extends MVPBaseActivity {

    private TextView titleTv;
    private LinearLayout backLayout;

    private TextView h5ParamTv;
    /**
     * Extra key shared by startForResult and onCreate; both must use the same key, or the string
     * arrives as null.
     */
    private static final String H5_PARAM = "H5_PARAM";
    private String h5Param;

    private Button ttsButton;
    private Button finishButton;

    /**
     * Needs an Activity so that the result goes back to that activity's onActivityResult under
     * request code 3000, which the caller checks to recognise this result.
     */
    public static void startForResult(Activity context, String h5Param) {
        Intent intent=new Intent(context, SaralyVerifyActivity.class);
        intent.putExtra(H5_PARAM, h5Param);
        context.startActivityForResult(intent, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saraly_verify);
        titleTv=findViewById(R.id.title_tv_common_toolbar);

        titleTv.setText("工资确认");

        backLayout=findViewById(R.id.common_toolbar_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the caller supplied no extra, getStringExtra returns null, and the label shows the
        // prefix followed by the text "null".
        h5Param=getIntent().getStringExtra(H5_PARAM);
        h5ParamTv=findViewById(R.id.textView_parama_h5);
        h5ParamTv.setText("H5传递参数："+h5Param);

        ttsButton=findViewById(R.id.button_tts);
        ttsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        finishButton=findViewById(R.id.button_finish_saraly_verify);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads these two extras by their literal keys, a boolean true and a
                // message text, so the keys must match on the reading side exactly.
                Intent backIntent=new Intent();
                backIntent.putExtra("SALARY_VERIFY_RESULT", true);
                backIntent.putExtra("SALARY_VERIFY_RESULT_MSG", "成功");

                // setResult comes before finish so that the result is attached when the activity
                // closes.
                setResult(RESULT_OK, backIntent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
