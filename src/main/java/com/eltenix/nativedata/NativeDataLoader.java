/*
 * Reads a serialized UserStorage from the "UsersStorages1" file and returns its JSON text. The
 * copy in the per-appKey subdirectory wins over the one in the files root. A missing file, an
 * unreadable stream or an object of another type all yield "{}". RemoveNativeData deletes both
 * copies.
 */
package com.eltenix.nativedata;

import com.eltenix.core.logic.UserStorage;
import com.eltenix.core.utils.DecompressibleInputStream;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class NativeDataLoader{	
	
	private static final String FILE_NAME = "UsersStorages1";
	
	public static void RemoveNativeData(final String appKey){
		try {
			File f = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath() + File.separator + FILE_NAME);
			if (f.exists())
				f.delete();
			f = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath() + File.separator + appKey + File.separator + FILE_NAME);
			if (f.exists())
				f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String GetNativeData(final String appKey){
		FileInputStream fis = null;
		try {
			final File f = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath() + File.separator + appKey + File.separator + FILE_NAME);
			// The root-level file is read only when the per-appKey file does not exist.
			if(f.exists())				
				fis = new FileInputStream(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+File.separator + appKey + File.separator + FILE_NAME);
			else{
				final File nf = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath() + File.separator + FILE_NAME);
				if(nf.exists())
					fis = new FileInputStream(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+File.separator + FILE_NAME);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "{}";
		} catch (Exception e) {
			e.printStackTrace();
			return "{}";
		}
		DecompressibleInputStream dataInput = null;
		Object o = null;
		try {
			// With neither file present fis is null, and an empty file has zero available bytes;
			// either way o stays null and "{}" is returned.
			if(fis!=null && fis.available()>0){
				dataInput = new DecompressibleInputStream(fis);
				o = dataInput.readObject();
			}
		} catch (Exception e) {
			// possible Exception if file is broken
			e.printStackTrace();		
			return "{}";
		}finally{
			// A return in finally overrides the earlier flow, so a close failure gives "{}" even
			// after an object was read.
			try {
				if (dataInput != null)
					dataInput.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				return "{}";
			}				
		}
		// Null or any object that is not a UserStorage falls through to "{}".
		if(o!=null && o instanceof UserStorage){			
			final JSONObject js = ((UserStorage) o).GetJson();			
			return js.toString();
		}
		return "{}";
	}
}
