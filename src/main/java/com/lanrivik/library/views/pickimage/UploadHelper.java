/*
 * Uploads local image files one at a time and reports the collected server responses to an
 * OnUploadListener. The queue and result list are instance state shared across calls. Each
 * request's callback drops the queue head and recurses, so the next upload starts only after the
 * previous one answers. When the queue empties, the image folder is deleted and the listener gets
 * the responses if any upload succeeded, or a failure otherwise.
 */
package com.lanrivik.library.views.pickimage;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.logger.Logger;
import com.lanrivik.library.network.owner.JsonCommand;
import com.lanrivik.library.network.owner.ProgressModel;
import com.lanrivik.library.network.owner.RspListener;
import com.lanrivik.library.network.owner.TaskManager;
import com.lanrivik.library.network.owner.UploadCommand;
import com.lanrivik.library.utils.FileUtils;
import com.lanrivik.library.utils.SDCardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadHelper implements UploadCommand.ProgressListener{

    public static String UPLOAD_PICTURE_URL = "https://sm.ms/api/upload" ;
    public static final String CURR_PICTURE_TOKEN_KEY = "CURR_PICTURE_TOKEN_KEY";
    public static String DEFAULT_UPLOAD_PICIURE_TOKEN = "YOUR_UPLOAD_TOKEN";
    private OnUploadListener onUploadListener;

    private ArrayList<String> uploadQueue = new ArrayList<>();
    private ArrayList<String> uploadResult = new ArrayList<>();
    private Context context;
    private String uploadPictureToken = "";


    public UploadHelper(Context context, OnUploadListener onUploadListener){
        this.context = context;
        this.onUploadListener = onUploadListener;
        // The token comes from Hawk storage under CURR_PICTURE_TOKEN_KEY, falling back to the
        // default when none is saved.
        uploadPictureToken = Hawk.get(CURR_PICTURE_TOKEN_KEY, DEFAULT_UPLOAD_PICIURE_TOKEN);
    }

    public void uploadImage(ArrayList<String> compressList){
        // Paths are appended to the shared queue, so calling again mid-run adds to the current
        // cycle rather than starting a second one; a new cycle starts with no results.
        boolean idle = uploadQueue.isEmpty();
        uploadQueue.addAll(compressList);
        if (idle) {
            uploadResult = new ArrayList<>();
            uploadImageByCycle(uploadQueue);
        }
    }

    private void uploadImageByCycle(final ArrayList<String> compressList) {
        Logger.e("uploadImageByCycle compressList is " + compressList.size());
        if(compressList.size() > 0) {
            HashMap<String, Object> params = new HashMap<>();
            // Each request carries a single file: a one-element list holding a map from
            // "absolutePath" to the queue head.
            final ArrayList<Map<String, String>> fileList = new ArrayList<Map<String, String>>() {{
                add(new HashMap<String, String>() {{
                    put("absolutePath", compressList.get(0));
                }});
            }};
            params.put("files", fileList);
            params.put("ssl", "false");
            params.put("format", "json");
            UploadCommand uploadCommand = new UploadCommand(compressList.get(0), context, UPLOAD_PICTURE_URL, params, this, new RspListener() {
                @Override
                public void onSuccess(JsonCommand command, Object result) {
                    // Because uploads run one after another, responses are stored in queue order.
                    uploadResult.add(result.toString());
                    uploadQueue.remove(0);
                    uploadImageByCycle(uploadQueue);
                }

                @Override
                public void onFailure(JsonCommand command) {
                    // A failed file is dropped without a result, so with three paths and one
                    // failure the listener receives two responses.
                    uploadQueue.remove(0);
                    uploadImageByCycle(uploadQueue);
                }
            });
            TaskManager.getInstance().addCommand(uploadCommand);
        }else {
            // The folder is cleared whether the batch succeeded or not.
            FileUtils.deleteFile(SDCardUtils.IMAGE_FOLDER);
            if(onUploadListener != null){
                if(uploadResult.size() > 0){
                    onUploadListener.onUploadImageSuccessful(uploadResult);
                }else {
                    onUploadListener.onUploadFailure();
                }
            }
        }
    }

    @Override
    public void onProgress(UploadCommand request,ProgressModel progressModel) {
        // Progress is only logged, as completed size over total size.
        Logger.e(request.getRequestTag() + "upload progress ："+progressModel.getCompletedSize()+" / "+progressModel.getTotalSize());
    }

}
