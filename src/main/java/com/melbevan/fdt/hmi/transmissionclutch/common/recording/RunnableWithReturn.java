/*
 * Runnable that stores a value with setReturnResult, so a caller of syncExec can read it back
 * afterwards.
 */
package com.melbevan.fdt.hmi.transmissionclutch.common.recording;

public abstract class RunnableWithReturn<T> implements Runnable {
    private T returnResult;

    public T getReturnResult() {
      return returnResult;
    }

    public void setReturnResult(T returnResult) {
      this.returnResult = returnResult;
    }

    public abstract void run();
  }
