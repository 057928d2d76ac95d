/*
 * Runs tasks on a shared cached thread pool, either at once or after a delay that a main-thread
 * Handler times.
 */
package com.renrazo.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 *
 */
public class ThreadUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * 将任务加入线程队列执行
     *
     * @param runnable - 任务runnable
     */
    public static void execute(final Runnable runnable) {
        executeDelayed(runnable, 0);
    }

    /**
     * 将任务延时加入线程队列执行
     *
     * @param runnable    - 任务runnable
     * @param delayMillis - 延时毫秒
     */
    public static void executeDelayed(final Runnable runnable, long delayMillis) {
        try {
            if (delayMillis <= 0) {
                threadPool.execute(runnable);
            } else {
                // The delay is counted on the main looper, but the wrapper only hands the task to
                // the pool, so the task itself never runs on the main thread.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        threadPool.execute(runnable);
                    }
                }, delayMillis);
            }
        } catch (Exception e) {
            // Submission errors are printed, not rethrown.
            e.printStackTrace();
        }

    }

}
