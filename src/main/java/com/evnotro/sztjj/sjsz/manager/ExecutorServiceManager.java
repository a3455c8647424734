/*
 * getInstance creates one fixed pool of size threads on first use and returns that same pool
 * afterwards; synchronized stops concurrent first calls from creating two pools.
 */
package com.evnotro.sztjj.sjsz.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理类
 */
public class ExecutorServiceManager {

    private static int size = 1;

    private static ExecutorService pool;

    // 空的构造函数
    private ExecutorServiceManager() {

    };

    // 获得线程池对象
    public static synchronized ExecutorService getInstance() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(size);
        }
        return pool;
    }
}
