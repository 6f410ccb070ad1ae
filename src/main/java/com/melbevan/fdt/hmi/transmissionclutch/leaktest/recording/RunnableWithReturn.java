/*
 * Abstract Runnable whose subclass run method stores a result for the caller to read afterwards.
 */
package com.melbevan.fdt.hmi.transmissionclutch.leaktest.recording;

public abstract class RunnableWithReturn<T> implements Runnable {
    /**
     * Null until setReturnResult is called.
     */
    private T returnResult;

    public T getReturnResult() {
        return this.returnResult;
    }

    public void setReturnResult(T returnResult) {
        this.returnResult = returnResult;
    }

    @Override
    abstract public void run();

}
