/*
 * Callback for an operation that either succeeds or fails with a message.
 */
package callback;

public interface ResponseCallback {
    void onSuccess();

    void onError(String errorMsg);
}
