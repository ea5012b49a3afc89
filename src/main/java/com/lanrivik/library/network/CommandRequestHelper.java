/*
 * Runs commands on the JsonCommand/TaskManager path. Each command is wrapped in a JsonCommand
 * whose callbacks drop the pair from a shared map and pass the outcome to the command's listener.
 * The map lets a single command be cancelled later. Cancel-by-context goes straight to
 * TaskManager, using the context copied onto the JsonCommand.
 */
package com.lanrivik.library.network;

import android.content.Context;

import com.lanrivik.library.network.listener.OnResponseListener;
import com.lanrivik.library.network.owner.JsonCommand;
import com.lanrivik.library.network.owner.RspListener;
import com.lanrivik.library.network.owner.TaskManager;

import java.util.HashMap;

public class CommandRequestHelper {
    /**
     * Static, so shared by every caller; an entry lives from doCommandRequest until one of its
     * callbacks fires.
     */
    private static HashMap<BaseCommand, JsonCommand> commandHashMap = new HashMap<>();

    public static void doCommandRequest(final BaseCommand baseCommand) {
        // Without a listener there is no result class, and the response text is kept unparsed.
        JsonCommand jsonCommand = new JsonCommand(baseCommand.getRequestId(), baseCommand.getCurrUrl(),
                baseCommand.getOnResponseListener() == null ? null : baseCommand.getOnResponseListener().getTClass(), new RspListener() {
            @Override
            public void onSuccess(JsonCommand jsonCommand, Object o) {
                //移除当前请求
                if (commandHashMap.containsKey(baseCommand)) {
                    commandHashMap.remove(baseCommand);
                }
                OnResponseListener listener = baseCommand.getOnResponseListener();
                if (listener != null) {
                    listener.onSuccess(baseCommand, o);
                }
            }

            @Override
            public void onFailure(JsonCommand jsonCommand) {
                //移除当前请求
                if (commandHashMap.containsKey(baseCommand)) {
                    commandHashMap.remove(baseCommand);
                }
                OnResponseListener listener = baseCommand.getOnResponseListener();
                // Only a BaseErrorModel result is stored; any other failure leaves the command's
                // previous errorModel untouched.
                if (jsonCommand.getRspObject() != null && jsonCommand.getRspObject() instanceof BaseErrorModel) {
                    //保存error
                    baseCommand.setErrorModel((BaseErrorModel) jsonCommand.getRspObject());
                }
                if (listener != null) {
                    listener.onFailure(baseCommand);
                }
            }
        });
        // Registered before being queued so that a cancel issued right after this call can find
        // it.
        commandHashMap.put(baseCommand, jsonCommand);
        // TaskManager matches on this context when cancelAllRequestByContext runs.
        jsonCommand.setContext(baseCommand.getContext());
        TaskManager.getInstance().addCommand(jsonCommand);
    }

    public static void cancelAllRequestByContext(Context context) {
        TaskManager.getInstance().removeCommandByContext(context);
    }

    /**
     * 取消某个请求
     */
    public static void cancelRequestByCommand(BaseCommand baseCommand) {
        // A command never sent, or already finished, is absent and nothing happens.
        if (commandHashMap.containsKey(baseCommand)) {
            JsonCommand jsonCommand = commandHashMap.get(baseCommand);
            TaskManager.getInstance().removeCommand(jsonCommand);
        }
    }
}
