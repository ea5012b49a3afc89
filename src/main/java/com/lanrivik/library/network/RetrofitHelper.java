/*
 * Sends commands through Retrofit and tracks the calls in flight. doRetrofit builds a call from
 * the command's method type, registers it in two static collections and enqueues it. The callbacks
 * unregister the call, then turn the response or error into listener calls. requestLists maps each
 * command to its pending calls for single cancel, and requestCommandLists lists commands with
 * calls so cancel-by-context can scan them. A cancelled call ends in Retrofit's failure callback
 * with a plain IOException, which onRequestFailure does not report, so listeners hear nothing of
 * cancels.
 */
package com.lanrivik.library.network;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.lanrivik.library.R;
import com.lanrivik.library.network.listener.OnResponseListener;
import com.lanrivik.library.network.retrofit.BaseResponse;
import com.lanrivik.library.network.retrofit.RetrofitApiInterface;
import com.lanrivik.library.network.retrofit.RetrofitFactory;
import com.lanrivik.library.network.retrofit.utils.TokenUtils;
import com.lanrivik.library.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitHelper {

    /**
     * Keys are command instances; a finished command keeps an empty list here until
     * cancelRequestByCommand removes the entry.
     */
    private static HashMap<BaseCommand, List<Call>> requestLists = new HashMap<>();
    /**
     * Commands with at least one registered call; a command is dropped once removeRequestCommand
     * leaves its list empty.
     */
    private static List<BaseCommand> requestCommandLists = new ArrayList<>();


    public static void doRetrofit(final BaseCommand httpCommand) {
        if (httpCommand != null) {
            Call call = null;
            // GET passes the params map and POST passes the whole BaseRequest, so getBaseRequest()
            // must be non-null for both.
            if (httpCommand.getRequestMethodType() == BaseCommand.RequestMethodType.REQUEST_GET) {
                call = RetrofitFactory.createApi(RetrofitApiInterface.class)
                        .doSomeThingGet(httpCommand.getCurrUrl(), httpCommand.getBaseRequest().getParams());
            } else if (httpCommand.getRequestMethodType() == BaseCommand.RequestMethodType.REQUEST_POST) {
                call = RetrofitFactory.createApi(RetrofitApiInterface.class)
                        .doSomeThingPost(httpCommand.getCurrUrl(), httpCommand.getBaseRequest());
            } else if (httpCommand.getRequestMethodType() == BaseCommand.RequestMethodType.UPLOAD_IMAGE) {
                // A missing "files" key or an empty list yields null, so no call is made and the
                // listener is never told.
                List<MultipartBody.Part> parts = createUploadImageParam(httpCommand);
                if (parts != null) {
                    call = RetrofitFactory.createApi(RetrofitApiInterface.class)
                            .uploadImages(httpCommand.getCurrUrl(), parts);
                }
            }
            // Also null when the method type is null, in which case nothing is sent.
            if (call != null) {
                // Registered before enqueue so that an immediate cancel reaches this call.
                addRequestCommand(httpCommand, call);
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Unregistering first settles the bookkeeping before the listener runs and
                        // possibly sends again.
                        removeRequestCommand(httpCommand, call);
                        RetrofitHelper.onResponseSuccess(httpCommand, response);
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        removeRequestCommand(httpCommand, call);
                        RetrofitHelper.onRequestFailure(httpCommand, t);
                    }
                });
            }
        }
    }

    public static void cancelAllRequestByContext(Context context) {
        List<BaseCommand> commands = new ArrayList<>();
        for (BaseCommand command : requestCommandLists) {
            // Identity match on the context object, not equals.
            if (command.getContext() == context) {
                commands.add(command);
            }
        }
        // Matches are gathered first, then cancelled one by one. cancelRequestByCommand clears
        // requestLists but leaves requestCommandLists, which is pruned when each cancelled call's
        // failure callback runs removeRequestCommand.
        if (commands.size() > 0) {
            for (BaseCommand baseCommand : commands) {
                cancelRequestByCommand(baseCommand);
            }
        }
    }

    public static void cancelRequestByCommand(BaseCommand baseCommand) {
        if (requestLists.containsKey(baseCommand)) {
            for (Call call : requestLists.get(baseCommand)) {
                Logger.e("cancelAllRequestByContext call is " + call);
                call.cancel();
            }
            // With the entry gone, later callbacks find no list; removeRequestCommand then uses an
            // empty one and drops the command from requestCommandLists.
            requestLists.remove(baseCommand);
        }
    }

    public static void addRequestCommand(BaseCommand baseCommand, Call call) {
        List<Call> currCallList;
        if (requestLists.containsKey(baseCommand)) {
            currCallList = requestLists.get(baseCommand);
        } else {
            currCallList = new ArrayList<>();
        }
        // The same call is listed once even if added twice, and a command appears once in
        // requestCommandLists.
        if (!currCallList.contains(call)) {
            currCallList.add(call);
        }
        requestLists.put(baseCommand, currCallList);
        if (!requestCommandLists.contains(baseCommand)) {
            requestCommandLists.add(baseCommand);
        }
    }

    public static void removeRequestCommand(BaseCommand baseCommand, Call call) {
        List<Call> currCallList;
        if (requestLists.containsKey(baseCommand)) {
            currCallList = requestLists.get(baseCommand);
        } else {
            // A command with no entry, such as one already cancelled, is treated as having no
            // calls.
            currCallList = new ArrayList<>();
        }
        if (currCallList.contains(call)) {
            Logger.e("removeRequestCommand call is " + call);
            currCallList.remove(call);
            requestLists.put(baseCommand, currCallList);
        }
        // Example: with calls A and B pending, A finishing leaves [B] and the command stays
        // listed; B finishing leaves [] and the command is removed.
        if (currCallList.size() == 0) {
            requestCommandLists.remove(baseCommand);
        }
    }

    public static void onRequestFailure(BaseCommand baseCommand, Throwable throwable) {
        if (baseCommand != null) {
            OnResponseListener onResponseListener = baseCommand.getOnResponseListener();
            if (onResponseListener != null) {
                // Only a BaseRequestException reaches the listener, after its model is copied onto
                // the command; network errors, cancels and other throwables are not reported.
                if (throwable instanceof BaseRequestException) {
                    baseCommand.setErrorModel(((BaseRequestException) throwable).getBaseErrorModel());
                    onResponseListener.onFailure(baseCommand);
                }
            }
        }
    }

    public static void onResponseSuccess(BaseCommand baseCommand, Response response) {
        if (baseCommand != null && response != null) {
            OnResponseListener onResponseListener = baseCommand.getOnResponseListener();
            // Retrofit's body() is null for non-2xx replies, so those fall through to the
            // parse-failure report below.
            if (response.body() instanceof BaseResponse) {
                BaseResponse baseResponse = (BaseResponse) response.body();
                String dataStr = baseResponse.getData();
                if (onResponseListener != null) {
                    // A ready result model wins; otherwise the data string is parsed with Gson
                    // into the listener's class.
                    if (baseResponse.getResultModel() != null) {
                        onResponseListener.onSuccess(baseCommand, baseResponse.getResultModel());
                        return;
                    } else {
                        Class classType = onResponseListener.getTClass();
                        if (classType != null) {
                            onResponseListener.onSuccess(baseCommand,
                                    GsonUtils.jsonToBean(dataStr, classType));
                            return;
                        }
                    }
                }
            }
            // Reached when the body is not a BaseResponse or the listener gives no class. The
            // error text comes from a string resource, so without a context the listener hears
            // nothing.
            if (onResponseListener != null && baseCommand.getContext() != null) {
                BaseErrorModel baseErrorModel = new BaseErrorModel();
                baseErrorModel.setErrorMessage(baseCommand.getContext().getString(R.string.request_date_analysis_fail));
                baseCommand.setErrorModel(baseErrorModel);
                onResponseListener.onFailure(baseCommand);
            }
        }
    }

    private static List<MultipartBody.Part> createUploadImageParam(BaseCommand httpCommand) {
        // "files" must map to a List of File and the text keys must map to Strings, or the casts
        // throw ClassCastException.
        HashMap<String, Object> mHashMap = httpCommand.getBaseRequest().getParams();
        List<MultipartBody.Part> parts = new ArrayList<>();
        if (mHashMap.containsKey("files")) {
            List<File> files = (List<File>) mHashMap.get("files");
            if (files.size() > 0) {
                for (File file : files) {
                    // Each file becomes a part named "file" that carries its own file name.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                    parts.add(body);
                }
                if (mHashMap.containsKey("resolution")) {
                    Object resolutionObject = mHashMap.get("resolution");
                    String resolutionStr = (String) resolutionObject;
                    if (!TextUtils.isEmpty(resolutionStr)) {
                        MultipartBody.Part bodyResolution = MultipartBody.Part.createFormData("resolution", resolutionStr);
                        parts.add(bodyResolution);
                    }
                }
                // watermark, loginType and type send "0" when their key is present but empty,
                // while resolution and characters are left out in that case; a missing key sends
                // nothing.
                if (mHashMap.containsKey("watermark")) {
                    Object watermarkObject = mHashMap.get("watermark");
                    String watermarkStr = (String) watermarkObject;
                    if (!TextUtils.isEmpty(watermarkStr)) {
                        MultipartBody.Part bodyWatermark = MultipartBody.Part.createFormData("watermark", watermarkStr);
                        parts.add(bodyWatermark);
                    } else {
                        MultipartBody.Part bodyWatermark = MultipartBody.Part.createFormData("watermark", "0");
                        parts.add(bodyWatermark);
                    }
                }
                if (mHashMap.containsKey("loginType")) {
                    Object loginTypeObject = mHashMap.get("loginType");
                    String loginTypeStr = (String) loginTypeObject;
                    if (!TextUtils.isEmpty(loginTypeStr)) {
                        MultipartBody.Part bodyLoginType = MultipartBody.Part.createFormData("loginType", loginTypeStr);
                        parts.add(bodyLoginType);
                    } else {
                        MultipartBody.Part bodyLoginType = MultipartBody.Part.createFormData("loginType", "0");
                        parts.add(bodyLoginType);
                    }
                }
                if (mHashMap.containsKey("characters")) {
                    Object charactersObject = mHashMap.get("characters");
                    String charactersStr = (String) charactersObject;
                    if (!TextUtils.isEmpty(charactersStr)) {
                        MultipartBody.Part bodyCharacters = MultipartBody.Part.createFormData("characters", charactersStr);
                        parts.add(bodyCharacters);
                    }
                }
                if (mHashMap.containsKey("type")) {
                    Object typeObject = mHashMap.get("type");
                    String typeStr = (String) typeObject;
                    if (!TextUtils.isEmpty(typeStr)) {
                        MultipartBody.Part bodyType = MultipartBody.Part.createFormData("type", typeStr);
                        parts.add(bodyType);
                    } else {
                        MultipartBody.Part bodyType = MultipartBody.Part.createFormData("type", "0");
                        parts.add(bodyType);
                    }
                }

                // The token is always appended last. Example: files [a.jpg, b.jpg] with watermark
                // "" give the parts file a.jpg, file b.jpg, watermark 0, token.
                MultipartBody.Part bodyToken = MultipartBody.Part.createFormData("token", TokenUtils.getToken());
                parts.add(bodyToken);
                return parts;
            }
            return null;
        }
        return null;
    }
}
