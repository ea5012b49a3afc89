package com.lanrivik.library.network.owner;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.lanrivik.library.utils.FileUtils;
import com.lanrivik.library.utils.SDCardUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传业务类
 */
public class UploadFileOperation implements Operation {
    @Override
    public Object doOperate(JsonCommand jsonCommand) throws Exception {
        UploadCommand command = (UploadCommand) jsonCommand;
        try {
            Map<String, Object> requestParmas = command.getRequestParams();//图片上传参数
            // "files" must be present and hold maps; a missing key gives null, so the loop throws
            // NullPointerException, which the catch passes on unchanged.
            ArrayList<Map<String, Object>> imageRequestParmas = (ArrayList<Map<String, Object>>) requestParmas.get("files");//需要上传的图片参数
            ArrayList<UploadInfo> uploadInfos = new ArrayList<>();//需要上传的图片集合
            for (Map<String, Object> imageParams : imageRequestParmas) {
                String absolutePath = (String) imageParams.get("absolutePath");
                String uploadFileName = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
                File uploadfile = null;
                if (absolutePath.startsWith("assets:///")) {
                    // Stripping the scheme gives AssetManager a path relative to the assets root,
                    // e.g. "img/a.png"; this stripped path, not the original, is what the
                    // UploadInfo records.
                    absolutePath = absolutePath.replace("assets:///", "");
                    AssetManager assetManager = jsonCommand.getContext().getResources().getAssets();
                    InputStream inputStream = assetManager.open(absolutePath);
                    String tmpPath = SDCardUtils.IMAGE_FOLDER + "tmp/";
                    File tmpFolder = new File(tmpPath);
                    if (!tmpFolder.exists()) {
                        tmpFolder.mkdirs();
                    }
                    // The entry's index keeps assets that share a file name in different folders
                    // apart in the temp folder.
                    String realpath = tmpPath + uploadInfos.size() + "_" + uploadFileName;
                    // If saving fails, uploadfile stays null and the entry is still added with a
                    // null file.
                    if (FileUtils.saveInputStreamToFile(inputStream, realpath)) {//写入文件，如果成功
                        uploadfile = new File(realpath);
                    }
                } else {
                    uploadfile = new File(absolutePath);
                }
                UploadInfo uploadinfo = new UploadInfo(uploadFileName, absolutePath, uploadfile);
                uploadInfos.add(uploadinfo);
            }
            // Only non-empty values are sent; the "token" request value goes out under the key
            // "Token".
            Map<String, String> postParams = new HashMap<>();//请求参数
            String resolution = (String) requestParmas.get("resolution");
            if (!TextUtils.isEmpty(resolution)) {
                postParams.put("resolution", resolution);
            }
            String token = (String) requestParmas.get("token");
            if (!TextUtils.isEmpty(token)) {
                postParams.put("Token", token);
            }
            String characters = (String) requestParmas.get("characters");
            if (!TextUtils.isEmpty(characters)) {
                postParams.put("characters", characters);
            }
            String ssl = (String) requestParmas.get("ssl");
            if (!TextUtils.isEmpty(ssl)) {
                postParams.put("ssl", ssl);
            }
            String format = (String) requestParmas.get("format");
            if (!TextUtils.isEmpty(format)) {
                postParams.put("format", format);
            }

            //实例化通信对象
            HttpUtils httpUtils = new HttpUtils();

            Logger.i("-------------- >>>> 请求上传地址:" + command.getUrl());
            // Only the parameter names are logged, not their values.
            Logger.i("-------------- >>>> 请求上传参数:" + postParams.keySet().toString());

            String requestResult = httpUtils.post(command.getUrl(), postParams, uploadInfos, command);

            Logger.i("-------------- >>>> requestResult:" + requestResult);
            return requestResult;

        } catch (Exception e) {
            throw e;
        }
    }
}
