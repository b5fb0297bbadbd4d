/*
 * Clickable text span that opens PrivacyPolicyActivity for a result, using the request code given
 * at construction. The hosting activity can then match that code in onActivityResult. It keeps the
 * default link colour but removes the underline.
 */
package com.gardevik.glm.mobileattendance.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.gardevik.glm.mobile.app_part.activity.PrivacyPolicyActivity;

public class MyClickText extends ClickableSpan {

    private Activity context;
    private int REQUEST_PRIVACY_POLICY;

    public MyClickText(Activity context, int requestPrivacyPolicy) {
        this.context = context;
        REQUEST_PRIVACY_POLICY = requestPrivacyPolicy;
    }

    @Override
    public void onClick(@NonNull View view) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        context.startActivityForResult(intent, REQUEST_PRIVACY_POLICY);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // super applies the link colour first, and only the underline is then turned off.
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }
}
