/*
 * Runs JsonCommands on a pool of three daemon threads and hands each result back on the main
 * thread to the command's RspListener. addCommand submits the command and records its Future in
 * the commands map, and runCommand executes it, turns an exception into a BaseErrorModel and posts
 * a callback to the main looper. That callback fires only if finishCommand still finds the command
 * in the map, so removeCommand and removeCommandByContext suppress callbacks even for commands
 * already running. Every access to the map goes through synchronized methods of the singleton.
 */
package com.lanrivik.library.network.owner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrivik.library.network.BaseErrorModel;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 类描述：在后台线程执行JsonCommand，结果回到主线程交给它的RspListener
 */
public class TaskManager {

    private static final int THREAD_COUNT = 3;

    private static volatile TaskManager instance;

    /**
     * Daemon threads do not keep the process alive; at most three commands run at once and the
     * rest wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "TaskManager");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper so listener callbacks run on the UI thread no matter which worker
     * finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Commands that are queued or running; a command taken out of here gets no callback.
     */
    private final Map<JsonCommand, Future<?>> commands = new HashMap<>();

    private TaskManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public synchronized void addCommand(final JsonCommand command) {
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                runCommand(command);
            }
        });
        // The put happens inside the lock after submit, and finishCommand needs the same lock, so
        // even a command that finishes at once still finds its entry when the callback runs.
        commands.put(command, future);
    }

    /**
     * 取消请求：未开始的不再执行，已开始的结果不再回调
     */
    public synchronized void removeCommand(JsonCommand command) {
        Future<?> future = commands.remove(command);
        if (future != null) {
            // cancel(true) drops a queued task and interrupts a running one; because the entry is
            // already gone, any callback runCommand still posts is discarded.
            future.cancel(true);
        }
    }

    /**
     * 取消某个context发出的所有请求
     */
    public synchronized void removeCommandByContext(Context context) {
        // Matches are gathered first because removeCommand changes the map, and removing while
        // iterating keySet would throw ConcurrentModificationException; contexts are compared by
        // identity.
        List<JsonCommand> contextCommands = new ArrayList<>();
        for (JsonCommand command : commands.keySet()) {
            if (command.getContext() == context) {
                contextCommands.add(command);
            }
        }
        for (JsonCommand command : contextCommands) {
            removeCommand(command);
        }
    }

    /**
     * Returns true only for the first caller after addCommand, so a command removed in the
     * meantime yields false and gets no callback.
     */
    private synchronized boolean finishCommand(JsonCommand command) {
        return commands.remove(command) != null;
    }

    /**
     * Runs on a worker thread and stores the outcome on the command before posting, so
     * getRspObject is already set when the listener runs; a result parsed to null reaches
     * onFailure with rspObject null.
     */
    private void runCommand(final JsonCommand command) {
        Object result;
        boolean done;
        try {
            result = command.execute();
            // A request that parsed to nothing is reported as a failure.
            done = result != null;
        } catch (Exception e) {
            Logger.e(e, "TaskManager request failed: " + command.getUrl());
            BaseErrorModel errorModel = new BaseErrorModel();
            errorModel.setErrorMessage(e.getMessage());
            result = errorModel;
            done = false;
        }
        final boolean success = done;
        command.setRspObject(result);
        final Object rspObject = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RspListener listener = command.getRspListener();
                // Removing the entry here, on the main thread, decides delivery: a removeCommand
                // that ran before this point means no callback at all.
                if (!finishCommand(command) || listener == null) {
                    return;
                }
                if (success) {
                    listener.onSuccess(command, rspObject);
                } else {
                    listener.onFailure(command);
                }
            }
        });
    }
}
