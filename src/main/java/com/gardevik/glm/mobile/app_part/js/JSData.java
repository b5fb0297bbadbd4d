package com.gardevik.glm.mobile.app_part.js;

/**
 * The jumpPage message: {"option": key, "data": payload}.
 */
public class JSData<T> {
    private String option;
    private T data;

    public String getOption() {
        return option;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
