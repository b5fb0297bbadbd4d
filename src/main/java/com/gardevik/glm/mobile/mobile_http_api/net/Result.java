/*
 * Generic reply envelope with plain getters and setters for a success flag, a numeric code, a
 * message and a typed payload; the type parameter fixes what data holds.
 */
package com.gardevik.glm.mobile.mobile_http_api.net;

/**
 * The worker-app server's reply envelope: success flag, code, message and payload.
 */
public class Result<T> {
    /**
     * Fields never set keep their Java defaults: false, 0 and null.
     */
    private boolean success;
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data is printed through its own toString, and a null payload prints as "null".
        return "Result{success=" + success + ", code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
