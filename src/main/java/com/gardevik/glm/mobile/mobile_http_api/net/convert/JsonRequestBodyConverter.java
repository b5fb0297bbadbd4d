/*
 * Turns any request body object into a UTF-8 JSON request body through JsonUtils.
 */
package com.gardevik.glm.mobile.mobile_http_api.net.convert;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import json.JsonUtils;
import retrofit2.Converter;

class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

  private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
  @Override
  public RequestBody convert(T value) throws IOException {
        // Every value is sent with the JSON media type, whatever its Java type.
        String jsonString = JsonUtils.toJson(value);
    return RequestBody.create(MEDIA_TYPE, jsonString);
  }
}
