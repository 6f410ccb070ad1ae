/*
 * A LinkedList of Temp samples whose add drops the oldest entry once more than two are held, so
 * appending through add keeps at most three; at 5000 or more it empties the list first. Equality
 * and hash follow the elements, and compareTo always returns 0.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TempTestData extends LinkedList<Temp> implements Comparable<TempTestData>
{
	private static final long serialVersionUID = 1L;
	private Object lock = new Object();

	public TempTestData(){}
	
	@Override
    public int hashCode()
    {
        return new HashCodeBuilder().appendSuper(super.hashCode())
                .toHashCode();
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof TempTestData))
        {
            return false;
        }
        return super.equals(obj);
    }

	@Override
	public int compareTo(TempTestData o)
	{
		return 0;
	}
	
	@Override
	public boolean add(Temp e)
	{
		synchronized (lock)
		{
			if (size() < 5000)
			{
			    // Adding to a, b, c removes a first, giving b, c and the new entry.
			    if(size() > 2){
			        super.removeFirst();
			    }
				return super.add(e);
			}
			super.clear();
			return super.add(e);
		}
	}
	
	@Override
	public Temp removeFirst()
	{
		synchronized(lock)
		{
			return super.removeFirst();
		}
	}
}
