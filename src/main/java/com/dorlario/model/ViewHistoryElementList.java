/*
 * Holds one recorded-media entry copied field by field from a JSON object; the constructor throws
 * JSONException if any of the five keys is missing or holds the wrong type.
 */
package com.dorlario.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHistoryElementList 
{

	public int	AlarmNo;
	public String DevicePosition;
	public String DeviceSeq;
	public String ImageDate;
	public int	RecordedImageNo;
	

	public ViewHistoryElementList(JSONObject jsonObject) throws JSONException
	{
		AlarmNo         = jsonObject.getInt("AlarmNo");
		DevicePosition	= jsonObject.getString("DevicePosition");
		DeviceSeq 		= jsonObject.getString("DeviceSeq");
		ImageDate		= jsonObject.getString("ImageDate");
		RecordedImageNo = jsonObject.getInt("RecordedImageNo");

	}

}
