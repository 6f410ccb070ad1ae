package com.melbevan.fdt.hmi.datalogger.livedisplay.recordingorchestrator;

/**
 * Custom Runnable with getter and setter for the data to be returned from the run method.
 * @param <T> The data type to be returned from {@code run()}
 */
public abstract class RunnableWithReturn<T> implements Runnable
{
    /** Data of type {@code T} returned by the {@code run()} method.  */
    private T returnResult;

    /** Getter for {@link #returnResult}.  */
    public T getReturnResult()
    {
        return returnResult;
    }

    /** Setter for {@link #returnResult}.  */
    public void setReturnResult(T returnResult)
    {
        this.returnResult = returnResult;
    }

    /**
     * Subclasses implement run() and store their result via setReturnResult. Until then
     * getReturnResult returns null.
     */
    @Override
    public abstract void run();
}
