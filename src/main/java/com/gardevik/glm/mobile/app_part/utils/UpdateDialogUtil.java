/*
 * Keeps at most one non-cancelable download-progress dialog in static fields, together with its
 * progress bar and percent label. showDownloadDialog tears down any earlier dialog, then builds a
 * new one from the layout. setProgressChange updates the bar and label while a dialog exists.
 * hideDownLoadDialog dismisses it and clears all three fields.
 */
package com.gardevik.glm.mobile.app_part.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevik.glm.mobile.app_part.R;

/**
 * The one download progress dialog of the in-app update. Call on the main thread.
 */
public class UpdateDialogUtil {
    /**
     * The three fields are set and cleared together; while downloadDialog is null, the other two
     * are null as well.
     */
    private static Dialog downloadDialog;
    private static ProgressBar progressBar;
    private static TextView percentText;

    public static void showDownloadDialog(Activity activity, String title) {
        // Dismisses any earlier dialog first, so repeated calls never stack dialogs.
        hideDownLoadDialog();
        // A finishing activity gets no new window; the fields stay null after the hide above.
        if (activity.isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_download, null);
        ((TextView) view.findViewById(R.id.update_title)).setText(title);
        progressBar = view.findViewById(R.id.update_progress);
        percentText = view.findViewById(R.id.update_percent);
        downloadDialog = new Dialog(activity);
        downloadDialog.setContentView(view);
        // Back presses and outside taps do not close the dialog; only hideDownLoadDialog does.
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        // The new dialog starts at 0%.
        setProgressChange(0);
    }

    public static void setProgressChange(int progress) {
        // Calls made before a show or after a hide are ignored.
        if (downloadDialog == null) {
            return;
        }
        progressBar.setProgress(progress);
        // The value is shown as given, so 45 becomes "45%"; nothing here clamps it to 0..100.
        percentText.setText(progress + "%");
    }

    public static void hideDownLoadDialog() {
        if (downloadDialog != null) {
            try {
                downloadDialog.dismiss();
            } catch (Exception ignored) {
                // the activity went away first
            }
            // The fields are cleared even if dismiss threw, so the next show starts fresh and the
            // activity is no longer referenced.
            downloadDialog = null;
            progressBar = null;
            percentText = null;
        }
    }
}
