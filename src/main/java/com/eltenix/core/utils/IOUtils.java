/*
 * Saves and loads Serializable objects and strings in the app's private files directory with Java
 * object streams. The storage methods append VERSION_STORAGE to the file name, so an object saved
 * under "user" lives in "user1" and must be read, checked and deleted through the same storage
 * methods; the string methods use the name as given. loadStorage never hands back stored data of
 * the wrong type: a missing, empty, unreadable or mismatched file yields a fresh instance from the
 * public no-argument constructor.
 */
package com.eltenix.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IOUtils
{
	/**
	 * Changing this suffix makes every earlier storage file invisible to the load, exists and
	 * delete methods.
	 */
	public static final String VERSION_STORAGE = "1";

	private static final int BITS_PER_HEX_DIGIT = 4;

	private static final String[] hexSymbols = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static boolean isStorageExist(Context context, String fileName)
	{
		fileName = fileName + VERSION_STORAGE;

		File f = new File(context.getFilesDir().getAbsolutePath() + File.separator + fileName);

		return f.exists();
	}

	public static boolean saveStorage(Context ctx, Object storage, String fileName)
	{
		boolean result = false;

		if (storage != null)
		{
			fileName = fileName + VERSION_STORAGE;

			FileOutputStream fos = null;

			try
			{
				// MODE_PRIVATE replaces any existing file; if it can't be opened, the method
				// returns false.
				fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			}
			catch (FileNotFoundException e)
			{
				return result;
			}

			ObjectOutputStream oos = null;

			try
			{
				oos = new ObjectOutputStream(fos);
				oos.writeObject(storage);
				oos.reset();

				result = true;
			}
			catch (IOException e)
			{
                // do nothing
			}
			finally
			{
				// the object stream is closed first so that its buffer is flushed into the file
				if (oos != null)
				{
					try
					{
						oos.close();
					}
					catch (IOException e)
					{
						// do nothing
					}
				}

				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						// do nothing
					}
				}
			}
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T loadStorage(Context ctx, Class<T> pClass, String fileName)
	{
		fileName = fileName + VERSION_STORAGE;

		FileInputStream fis;

		try
		{
			File f = new File(ctx.getFilesDir().getAbsolutePath() + File.separator + fileName);

			if (!f.exists())
			{
				// An empty file is created and a fresh instance returned; a later load then sees
				// available() as 0, skips reading and again returns a fresh instance.
				f.createNewFile();

				return getNew(pClass);
			}

			fis = ctx.openFileInput(fileName);
		}
		catch (FileNotFoundException e)
		{
			return getNew(pClass);
		}
		catch (Exception e)
		{
			return getNew(pClass);
		}

		ObjectInputStream is = null;

		Object dataStorage = null;

		try
		{
			if (fis.available() > 0)
			{
				is = new ObjectInputStream(fis);

				dataStorage = is.readObject();
			}
		}
		catch (Exception e)
		{
			Logger.d("Error loading file: " + fileName);
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}

				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		T result;

		try
		{
			// A stored object of another class fails the cast and is replaced by a fresh instance.
			result = dataStorage == null ? getNew(pClass) : pClass.cast(dataStorage);
		}
		catch (ClassCastException e)
		{
			result = getNew(pClass);
		}

		return result;
	}

	/**
	 * Uses the public no-argument constructor; if there is none or it throws, the error is printed
	 * and null is returned, so loadStorage can also return null.
	 */
	private static <T> T getNew(Class<T> pClass)
	{
		T storage = null;

		Logger.d("Create new " + pClass.getName());

		try
		{
			storage = pClass.getConstructor().newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return storage;
	}

	public static void saveString(Context context, String fileName, String content)
	{
		FileOutputStream fos = null;

		ObjectOutputStream oos = null;

		try
		{
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(content);
		}
		catch (IOException e)
		{
			Logger.d("Error saving file");
		}
		finally
		{
			try
			{
				if (oos != null)
				{
					oos.close();
				}

				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
                // do nothing
			}
		}
	}

	public static String loadString(Context context, String fileName)
	{
		// getFileStreamPath resolves the name inside the private files directory, the same place
		// openFileOutput writes.
		File file = context.getFileStreamPath(fileName);

		return loadString(file);
	}

	public static boolean deleteString(Context context, String fileName)
	{
		File file = context.getFileStreamPath(fileName);

		return file.delete();
	}

	public static String loadString(File f)
	{
		FileInputStream fis = null;
		ObjectInputStream is = null;

		try
		{
			// If the file can't be opened, fis stays null, the ObjectInputStream constructor below
			// fails into the catch, and "" is returned.
			fis = new FileInputStream(f);
		}
		catch (Exception e)
		{

		}

		try
		{
			is = new ObjectInputStream(fis);
			Object obj = is.readObject();
			// A non-String object, or one that fails to read, also yields "".
			if (obj != null && obj instanceof String)
			{
				return (String) obj;
			}
		}
		catch (Exception e)
		{
			Logger.d("Error loading file: " + f.getName());
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}

				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return "";
	}

	public static boolean deleteStorage(Context ctx, String fileName)
	{
		fileName = fileName + VERSION_STORAGE;

		return ctx.deleteFile(fileName);
	}

	private static int stringHexToInt(String s)
	{
		return Integer.parseInt(s.toUpperCase(), 16);
	}

	private static String toHexFromByte(byte b)
	{
		// The byte is sign-extended to int before the shift, so the mask keeps only the high
		// nibble: 0xA7 gives 0xA and 7, producing "a7".
		byte leftSymbol = (byte) ((b >>> BITS_PER_HEX_DIGIT) & 0x0F);
		byte rightSymbol = (byte) (b & 0x0F);

		return hexSymbols[leftSymbol] + hexSymbols[rightSymbol];
	}

	private static String toHexFromBytes(byte bytes[])
	{
		if ((bytes == null) || (bytes.length == 0))
		{
			return "";
		}

		StringBuilder hexBuffer = new StringBuilder(bytes.length * 2);

		for (byte aByte : bytes)
		{
			hexBuffer.append(toHexFromByte(aByte));
		}

		String hexString = hexBuffer.toString();

		return hexString;
	}
}
