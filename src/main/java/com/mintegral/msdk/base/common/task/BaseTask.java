/*
 * Keeps a task's lifecycle state and starts or cancels its work. run marks it RUNNING and then
 * calls runTask; cancel marks it CANCELED and then calls cancelTask. Because state is volatile,
 * another thread sees either change.
 */
package com.mintegral.msdk.base.common.task;

/**
 * 可取消的任务
 */
public abstract class BaseTask implements Runnable {
    public enum State {
        READY, RUNNING, PAUSED, CANCELED
    }

    protected volatile State state = State.READY;

    public abstract void runTask();

    public abstract void cancelTask();

    @Override
    public void run() {
        state = State.RUNNING;
        runTask();
    }

    public void cancel() {
        state = State.CANCELED;
        cancelTask();
    }
}
