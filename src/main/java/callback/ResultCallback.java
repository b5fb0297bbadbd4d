/*
 * Callback for an operation: onSuccess when it worked, onError with a message otherwise.
 */
package callback;

public interface ResultCallback {
    void onSuccess();

    void onError(String errorMsg);
}
