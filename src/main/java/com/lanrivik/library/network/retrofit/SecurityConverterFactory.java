/*
 * Retrofit converter factory that pairs each request and response type with a Gson TypeAdapter and
 * wraps it in SecurityBodyConverter or SecurityResponseConverter. It returns a converter for every
 * type, so no factory added after it is consulted, and both converters share one Gson instance.
 */
package com.lanrivik.library.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 类描述：请求体交给SecurityBodyConverter序列化，响应交给SecurityResponseConverter解析
 */
public class SecurityConverterFactory extends Converter.Factory {

    private final Gson gson;

    private SecurityConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static SecurityConverterFactory create() {
        // The only way to build one; it uses a default Gson with no custom adapters.
        return new SecurityConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new SecurityResponseConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new SecurityBodyConverter<>(gson, adapter);
    }
}
