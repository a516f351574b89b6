/*
 * Holds one player's progress as a Serializable record and builds a JSON object from part of it;
 * GetJson writes only level, registredTime and any tutorial steps, never name, tag or lastTime.
 */
package com.eltenix.core.logic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProgress implements Serializable
{
	/**
	 * Java serialization checks this value, so changing it makes instances saved earlier fail to
	 * load.
	 */
	private static final long serialVersionUID = 2L;

	public String name;

	public int level;

	public String tag = "";

	public long registeredTime;

	public long lastTime;

	public ArrayList<Integer> tutorialSteps;

	public JSONObject GetJson()
	{
		JSONObject result = new JSONObject();

		try
		{
			result.put("level", level)
					.put("registredTime", registeredTime);

			if ((tutorialSteps != null) && (tutorialSteps.size() > 0))
			{
				JSONArray tutorialStepsJson = new JSONArray();

				for (Integer i : tutorialSteps)
				{
					tutorialStepsJson.put(i);
				}

				result.put("tutorialSteps", tutorialStepsJson);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
