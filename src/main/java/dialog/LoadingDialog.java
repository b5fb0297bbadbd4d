/*
 * Shows and hides a single non-cancellable loading dialog for whichever activity asked last. show
 * builds a new Dialog when there is none or the caller is a different activity, then updates the
 * text and shows it; dismiss tears the dialog down. Both go through runOnMain, so the dialog and
 * owner fields are changed only on the main thread.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;

/**
 * One loading dialog for the whole app (also imported as loading.LoadingDialog). show and dismiss
 * may be called from any thread; the work runs on the main thread in call order.
 */
public class LoadingDialog {

    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private Activity owner;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(final String message, final Activity activity) {
        runOnMain(() -> {
            // A finishing or destroyed activity cannot host a window, so the request is dropped.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // When the activity changes, the old dialog is dropped first, because a Dialog stays
            // tied to the activity it was built with.
            if (dialog == null || owner != activity) {
                dismissNow();
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
                dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);
                dialog.setCancelable(false);
                owner = activity;
            }
            ((TextView) dialog.findViewById(R.id.loading_text)).setText(message);
            // Repeated show calls only change the text; they do not show the dialog again.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    public void dismiss() {
        runOnMain(this::dismissNow);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void dismissNow() {
        // The dialog is dismissed only while its activity still exists; the fields are cleared
        // either way, so the next show starts fresh.
        if (dialog != null && dialog.isShowing() && owner != null && !owner.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
