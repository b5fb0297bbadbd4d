/*
 * Calls overridePendingTransition(0, 0) right after the super call in onCreate, startActivity and
 * finish, so each replaces the transition that call just set up.
 */
package com.gardevik.glm.mobile.app_part;

import android.content.Intent;
import android.os.Bundle;

/**
 * BaseActivity whose opening, starting and closing show no transition animation.
 */
public class NoAnimationBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Must follow super.startActivity; called before it, there is no pending transition to
        // replace yet.
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
