/*
 * Mirrors PermissionX's request chain behind the app's own builder. with stores the activity,
 * permissions creates the PermissionX builder, and the later calls forward to it. The explain
 * callback receives the app's ExplainScope, which wraps PermissionX's scope to add optional
 * cancelling of the rationale dialog.
 */
package permission;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.dialog.RationaleDialog;

import java.util.List;

/**
 * A thin wrapper over PermissionX.init(activity): the same chain, with an explain scope whose
 * showRequestReasonDialog also takes whether the dialog may be cancelled.
 */
public class PermissionBuilder {

    private final FragmentActivity activity;
    /**
     * Null until permissions runs, so permissions has to come before the other chain calls.
     */
    private com.permissionx.guolindev.request.PermissionBuilder builder;

    private PermissionBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionBuilder with(FragmentActivity activity) {
        return new PermissionBuilder(activity);
    }

    public PermissionBuilder permissions(List<String> permissions) {
        // Each call starts a new PermissionX request, dropping any settings made on the previous
        // one.
        builder = PermissionX.init(activity).permissions(permissions);
        return this;
    }

    public PermissionBuilder explainReasonBeforeRequest() {
        builder.explainReasonBeforeRequest();
        return this;
    }

    public PermissionBuilder onExplainRequestReason(ExplainReasonCallback callback) {
        // The PermissionX scope is wrapped anew on each callback; the denied list and the
        // beforeRequest flag pass through unchanged.
        builder.onExplainRequestReason((scope, deniedList, beforeRequest) ->
                callback.onExplainReason(new ExplainScope(scope), deniedList, beforeRequest));
        return this;
    }

    public PermissionBuilder onForwardToSettings(ForwardToSettingsCallback callback) {
        builder.onForwardToSettings(callback);
        return this;
    }

    public void request(RequestCallback callback) {
        builder.request(callback);
    }

    public interface ExplainReasonCallback {
        void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest);
    }

    /**
     * Gives the explain callback access to showRequestReasonDialog while the PermissionX scope
     * stays private.
     */
    public static class ExplainScope {
        private final com.permissionx.guolindev.request.ExplainScope scope;

        ExplainScope(com.permissionx.guolindev.request.ExplainScope scope) {
            this.scope = scope;
        }

        // PermissionX makes the dialog uncancellable when it shows it; a cancellable one counts
        // a cancel as the negative button, so the request still ends.
        public void showRequestReasonDialog(RationaleDialog dialog, boolean cancelable) {
            scope.showRequestReasonDialog(dialog);
            // Without a negative button, a cancel would have no action to stand for, so the dialog
            // stays uncancellable.
            if (cancelable && dialog.getNegativeButton() != null) {
                dialog.setCancelable(true);
                dialog.setOnCancelListener(d -> dialog.getNegativeButton().performClick());
            }
        }
    }
}
