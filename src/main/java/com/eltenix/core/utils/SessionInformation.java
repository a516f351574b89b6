/*
 * Keeps a queue of outgoing HTTP requests, each a url and post body, as a JSON array persisted
 * under "<appkey>_sessionData" so unsent or failed requests survive restarts, and separately keeps
 * a "<appkey>_session" marker file holding a timestamp. Construction loads the queue and
 * immediately tries to send everything in it. sendRequest appends one request and then flushes the
 * whole queue. A flush empties and saves the queue before sending, and each failed send puts its
 * entry back and saves again. The marker is written on demand, read at most once and deleted on
 * read, after queueing and after a successful send.
 */
package com.eltenix.core.utils;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionInformation
{
	private String sessionFilePath;
	private String sessionDataFilePath;
	
	private static final String SESSION_FILE_NAME = "session";
	private static final String SESSION_DATA_FILE_NAME = "sessionData";

	/**
	 * Pending requests as {"url","post"} objects; also the lock for edits to the queue, and
	 * reassigned whole by sendStoredRequests.
	 */
	private JSONArray savedData = null;
	
	public SessionInformation(String appkey)
	{
		sessionFilePath = appkey + "_" + SESSION_FILE_NAME;
		sessionDataFilePath = appkey + "_" + SESSION_DATA_FILE_NAME;
		loadSessionData();
		sendStoredRequests();
	}
	
	private synchronized void loadSessionData(){
		final String data = IOUtils.loadStorage(UnityPlayer.currentActivity, String.class, this.sessionDataFilePath);
		// Assigned before parsing so a missing, empty or unparsable file still leaves a usable
		// empty queue.
		savedData = new JSONArray();
		if(data!=null){
			try {
				if(data.length()>0)
					savedData = new JSONArray(data); 			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void saveSessionData(){
		synchronized (savedData) {
			IOUtils.saveStorage(UnityPlayer.currentActivity, savedData.toString(), this.sessionDataFilePath);
		}	
	}
	
	public void sendRequest(final String url, final String post){
		saveRequest(url, post);
		sendStoredRequests();
	}
	
	private void saveRequest(final String url, final String post){
		try {
			synchronized (savedData) {
			JSONObject data = new JSONObject();
			data.put("url", url);
			data.put("post", post);
			savedData.put(data);		
			saveSessionData();
			}
			removeLostSessionNative();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void sendStoredRequests(){
		try {
			// The string round-trip gives a snapshot to iterate while failure callbacks re-add
			// entries to the fresh array; saving the empty array first means an entry is on disk
			// again only if its send fails.
			JSONArray copyArray = new JSONArray(savedData.toString());
			savedData = new JSONArray();
			saveSessionData();
			for (int i = 0; i < copyArray.length(); i++) {
				JSONObject js = copyArray.getJSONObject(i);
				makeRequest(js);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void makeRequest(final JSONObject req){		
		CoreAsyncTask task = new CoreAsyncTask(new CoreAsyncTask.OnRequestSend() {		
			@Override
			public void OnSend(boolean response) {
				Logger.d("Response: " + response);
				// True deletes the lost-session marker; false puts the entry back at the end of
				// the queue and persists it.
				if(response)
					removeLostSessionNative();
				else{
					addToSavedRequests(req);
					saveSessionData();
				}				
			}
		});
		String url = req.optString("url");
		String post = req.optString("post");
		if(url==null || post==null){
			addToSavedRequests(req);
			return;
		}
		Logger.d("Url: " + url);
		Logger.d("Post: " + post);
		CoreAsyncTask.Request request = new CoreAsyncTask.Request(url, post);
		task.execute(request);					
	}
	
	private void addToSavedRequests(final JSONObject req){
		try {
			synchronized (savedData) {
				savedData.put(req);				
				saveSessionData();				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void writeLostSessionNative() {
		if (UnityPlayer.currentActivity != null) {
			// Stores whole seconds since the epoch as text, so 5999 ms is saved as "5".
			IOUtils.saveStorage(UnityPlayer.currentActivity, String.valueOf(System.currentTimeMillis() / 1000), sessionFilePath);
		}
	}

	public String readLostSessionNative() {
		final String data;
		if (UnityPlayer.currentActivity == null) {
			data = "[]";
		} else {
			final String session = IOUtils.loadStorage(UnityPlayer.currentActivity, String.class, sessionFilePath);
			// A non-empty value is returned only once, because the marker is deleted here; the
			// next read gives "[]".
			if (session != null && session.length() > 0) {
				removeLostSessionNative();
				data = session;
			} else {
				data = "[]";
			}
		}
		return data;
	}
	
	public void removeLostSessionNative(){
		if (UnityPlayer.currentActivity == null) {
			return;
		} else {
			// The file is looked up in the app's files directory with IOUtils.VERSION_STORAGE
			// appended to the stored name.
			File file = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath() + File.separator + sessionFilePath + IOUtils.VERSION_STORAGE);
			if (file.exists())
				file.delete();
		}
	}
}
