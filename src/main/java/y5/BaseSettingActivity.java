package y5;

import android.widget.Toast;

import base.BaseActivity;

/**
 * Base of the settings screen: the initLayout hook and its two message toasts.
 */
public class BaseSettingActivity extends BaseActivity {

    public void showInfo(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showTip(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
