package com.solletia.player.utils.executor;

/**
 * 可交给线程池执行的任务
 */
public abstract class ExecutorTask implements Runnable {
}
