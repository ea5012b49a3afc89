/*
 * Turns every response body into a BaseResponse-shaped result and non-success replies into
 * BaseRequestException. A body that parses as BaseUploadResult is folded into a new BaseResponse.
 * Any other body is read as a BaseResponse envelope whose data string is parsed a second time with
 * the adapter. Only a code of 200 counts as success.
 */
package com.lanrivik.library.network.retrofit;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.lanrivik.library.network.BaseErrorModel;
import com.lanrivik.library.network.BaseRequestException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 数据解析处理类
 */
public class SecurityResponseConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    SecurityResponseConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // A response body can be read only once, so its text is kept and parsed twice: into T here
        // and, for non-upload types, into BaseResponse below.
        String resultJson = value.string();
        try {
            T tResponse = adapter.fromJson(resultJson);

            /**
             * 自己服务的数据返回格式解析
             */
            BaseResponse response = null;
            if (tResponse instanceof BaseUploadResult) {
                BaseUploadResult uploadResult = (BaseUploadResult) tResponse;
                response = new BaseResponse();
                response.setMsgCode(uploadResult.getMsgCode());
                response.setMessage(uploadResult.getMessage());
                if (uploadResult.getMsgCode() == 200) {
                    // On success the whole upload result is re-serialised into data, and a
                    // BaseResponse is returned in place of the parsed upload object.
                    response.setData(gson.toJson(uploadResult));
                    return (T) response;
                }
            } else {
                response = gson.fromJson(resultJson, BaseResponse.class);
                if (response.getMsgCode() == 200) {
                    String data = response.getData();
                    response.setData(data);

                    /**
                     * 解析通用的BaseResponse或者自定义的数据
                     */
                    if (tResponse instanceof BaseResponse) {//通过map封装传进来的通用的BaseResponse不解析，解析成为JsonString
                        Logger.e("通用的BaseResponse");
                        response.setResultModel(null);
                    } else {//处理自定义的数据
                        Logger.e("传入的是自定义的对象");
                        response.setResultModel(adapter.fromJson(data));
                    }
                    return (T) response;
                }
            }
            //其他返回，抛出请求异常
            BaseErrorModel errorModel = new BaseErrorModel();
            // For example, a reply with code 404 and message "not found" becomes an exception
            // carrying both.
            errorModel.setErrorMessage(response.getMessage());
            errorModel.setErrorCode(response.getMsgCode());
            throw new BaseRequestException(errorModel);
        } catch (BaseRequestException e) {
            // Rethrown directly so the error built above keeps its code and is not wrapped again
            // by the generic catch.
            throw e;
        } catch (Exception e) {
            // Every other failure is wrapped; only its message is kept.
            BaseErrorModel errorModel = new BaseErrorModel();
            errorModel.setErrorMessage(e.getMessage());
            throw new BaseRequestException(errorModel);
        }
    }
}
