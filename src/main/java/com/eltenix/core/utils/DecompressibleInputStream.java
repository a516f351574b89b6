/*
 * Swaps the stream's class descriptor for the local one when their serialVersionUIDs differ, so
 * the UID check that would otherwise reject the object passes. The field layouts still have to
 * match for the read to succeed.
 */
package com.eltenix.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads objects saved with another serialVersionUID by describing them with the local class.
 */
public class DecompressibleInputStream extends ObjectInputStream
{
	public DecompressibleInputStream(InputStream in) throws IOException
	{
		super(in);
	}

	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
	{
		ObjectStreamClass streamDescriptor = super.readClassDescriptor();

		Class<?> localClass;

		try
		{
			localClass = Class.forName(streamDescriptor.getName());
		}
		catch (ClassNotFoundException e)
		{
			// With no local class, the stream's descriptor is kept, and resolving the class later
			// fails as usual.
			return streamDescriptor;
		}

		ObjectStreamClass localDescriptor = ObjectStreamClass.lookup(localClass);

		// For example, stream UID 1 with local UID 2 logs and returns the local descriptor. Equal
		// UIDs fall through unchanged.
		if (localDescriptor != null && localDescriptor.getSerialVersionUID() != streamDescriptor.getSerialVersionUID())
		{
			Logger.d("Stream serialVersionUID " + streamDescriptor.getSerialVersionUID() + " read as local " + localDescriptor.getSerialVersionUID() + " for " + localClass.getName());

			return localDescriptor;
		}

		return streamDescriptor;
	}
}
