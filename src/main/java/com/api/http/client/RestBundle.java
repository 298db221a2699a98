package com.api.http.client;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parsed body of a service call: an object or an array, whichever the body holds.
 */
public class RestBundle {

	public JSONObject jsonObject;

	public JSONArray jsonArray;
}
