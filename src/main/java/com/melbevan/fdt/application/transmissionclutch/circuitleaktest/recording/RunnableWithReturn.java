/*
 * Runnable base letting run store a value with setReturnResult for a caller to read later through
 * getReturnResult.
 */
package com.melbevan.fdt.application.transmissionclutch.circuitleaktest.recording;

public abstract class RunnableWithReturn<T> implements Runnable
{
	private T returnResult;

	public T getReturnResult()
	{
		return returnResult;
	}

	public void setReturnResult(final T returnResult)
	{
		this.returnResult = returnResult;
	}

	@Override
	public abstract void run();
}
