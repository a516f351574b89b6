/*
 * Holds a user's identity and a map of PlayerProgress records, and builds JSON with userId plus
 * each record's own GetJson output nested under its map key; sessionKey and deviceKey are never
 * written.
 */
package com.eltenix.core.logic;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class UserStorage implements Serializable
{
	private static final long serialVersionUID = 5L;

	public String userId;

	public String sessionKey;

	public String deviceKey;

	public HashMap<String, PlayerProgress> dataStorage;

	public JSONObject GetJson()
	{
		JSONObject result = new JSONObject();

		try
		{
			result.put("userId", userId);

			// The dataStorage key is left out when the map is null or empty; each value must be
			// non-null, since a NullPointerException is not caught by the JSONException handler.
			if ((dataStorage != null) && (dataStorage.size() > 0))
			{
				JSONObject storagesJson = new JSONObject();

				Set<Map.Entry<String, PlayerProgress>> ls = dataStorage.entrySet();

				for (Map.Entry<String, PlayerProgress> entry : ls)
				{
					storagesJson.put(entry.getKey(), entry.getValue().GetJson());
				}

				result.put("dataStorage", storagesJson);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
