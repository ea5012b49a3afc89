/*
 * Serialises a Retrofit @Body value into a request body labelled application/x-json. convert goes
 * through GsonUtils.objectToJson rather than the stored gson or adapter, so those two fields do
 * not shape the output. The resulting JSON text is sent as raw bytes, with no further wrapping or
 * transformation in this class.
 */
package com.lanrivik.library.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.lanrivik.library.utils.GsonUtils;

import java.io.IOException;

import okhttp3.internal.Util;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * 通过特定方式序列化 上传的@Body参数
 */
public class SecurityBodyConverter<T> implements Converter<T, RequestBody> {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/x-json");

    final Gson gson;
    final TypeAdapter<T> adapter;

    SecurityBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        String valueJson = GsonUtils.objectToJson(value);
        // The bytes are encoded with the charset held in Util.UTF_8.
        byte[] requestParams = valueJson.getBytes(Util.UTF_8);
        return RequestBody.create(MEDIA_TYPE, requestParams);
    }
}
