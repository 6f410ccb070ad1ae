/*
 * A LinkedList of Precondition entries whose add appends until 5000 entries are held, then empties
 * the list before appending. Equality and hash follow the elements, while compareTo treats any two
 * instances as equal.
 */
package com.melbevan.fdt.hmi.dieselhpft;

import java.util.LinkedList;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class PreconditionTestData extends LinkedList<Precondition> implements Comparable<PreconditionTestData>
{
	private static final long serialVersionUID = 1L;
	private Object lock = new Object();
	
	public PreconditionTestData(){}
	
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
        if (!(obj instanceof PreconditionTestData))
        {
            return false;
        }
        return super.equals(obj);
    }

	@Override
	public int compareTo(PreconditionTestData o)
	{
		return 0;
	}
	
	@Override
	public boolean add(Precondition e)
	{
		// The size check and the change run under one lock, so two adds cannot both pass the
		// check; at 5000 entries the next add leaves exactly one.
		synchronized (lock)
		{
			if (size() < 5000)
			{
				return super.add(e);
			}
			super.clear();
			return super.add(e);
		}
	}
	
	@Override
	public Precondition removeFirst()
	{
		synchronized(lock)
		{
			return super.removeFirst();
		}
	}
}
