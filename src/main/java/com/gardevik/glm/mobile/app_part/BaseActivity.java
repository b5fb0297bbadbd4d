package com.gardevik.glm.mobile.app_part;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lifecycle.ActivityLifecycleRegistry;

/**
 * Base of the app's screens. onCreate calls the no-argument setContentView() hook, which a
 * subclass overrides to set its layout.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLifecycleRegistry.getInstance().add(this);
        setContentView();
    }

    /**
     * Layout hook called from onCreate; empty by default.
     */
    public void setContentView() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleRegistry.getInstance().remove(this);
    }
}
