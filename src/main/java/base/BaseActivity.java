package base;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the log and Bluetooth scan screens: an initLayout() hook the subclass calls itself, and
 * toasts.
 */
public class BaseActivity extends AppCompatActivity {

    public void initLayout() {
    }

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
