/*
 * Reads a response body as text, logs it, and parses it into the Java type that Retrofit asked
 * for.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.convert;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import json.JsonUtils;
import logging.Logger;
import retrofit2.Converter;

class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  private Type type;

  public JsonResponseBodyConverter(Type type) {
    this.type = type;
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    // string() reads the whole body into memory and consumes it, so the body can be read only
    // once.
    String data = value.string();
    Logger.d("OkHttp", "ResponseBody : " + data);
          return JsonUtils.fromJson(data, type);
  }
}
