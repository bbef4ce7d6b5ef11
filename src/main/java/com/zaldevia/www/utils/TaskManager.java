/*
 * Runs background work on one shared daemon thread. Tasks submitted through the singleton
 * therefore run one at a time in submission order, and a long task delays every later one.
 */
package com.zaldevia.www.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务：按提交顺序在一个工作线程上执行。
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskManager");
            thread.setDaemon(true); // 不阻止进程退出
            return thread;
        }
    });

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
