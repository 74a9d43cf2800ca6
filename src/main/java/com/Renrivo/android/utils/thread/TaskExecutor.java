/*
 * Static helpers run Runnables and AsyncTasks either inline on the calling thread or on shared
 * app-wide pools. executeAsynchronous and executeAsyncTask share threadPoolExecutor, while
 * submitTask uses a separate cached pool and returns a Future.
 */
package com.Renrivo.android.utils.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    /**
     * The SynchronousQueue holds no tasks, so each submission takes an idle thread or starts a new
     * one; one core thread is kept.
     */
    public final static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, Integer.MAX_VALUE,
            Long.MAX_VALUE, TimeUnit.NANOSECONDS,
            new SynchronousQueue<Runnable>(), Executors.defaultThreadFactory());

    public final static ExecutorService executorService = Executors.newCachedThreadPool();

    public static void executeSynchronous(Runnable _runnableTask) {
        new SyncExecutor().execute(_runnableTask);
    }

    public static void executeAsynchronous(final Runnable _runnableTask) {
        threadPoolExecutor.execute(_runnableTask);
    }

    public static Future<?> submitTask(Runnable _runnableTask) {
        return executorService.submit(_runnableTask);
    }

    @SuppressLint("NewApi")
    public static <T, K, M> void executeAsyncTask(AsyncTask<T, K, M> _task, T... _params) {
        // Below API 11 executeOnExecutor is unavailable, so the task uses plain execute.
        if (Build.VERSION.SDK_INT >= 11)
            _task.executeOnExecutor(threadPoolExecutor, _params);
        else
            _task.execute(_params);
    }

    /**
     * Runs each command on the caller's thread, so executeSynchronous returns only after it
     * finishes.
     */
    public static class SyncExecutor implements Executor {

        @Override
        public void execute(final Runnable _command) {
            _command.run();
        }
    }
}
