/*
 * Holds one media device of an alarm, read from a JSON object whose four string keys must all be
 * present. The alarm number comes from the caller, not from the JSON.
 */
package com.dorlario.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmDeviceList 
{
	public String RecordedImageNo;
	public String AlarmNo;
	public String  DevicePosition;
	public String  DeviceID;
	public String ZoneNumber;
	public AlarmDeviceList(JSONObject Object, String AlarmNumber) throws JSONException
	{
		DevicePosition=Object.getString("DevicePosition");
		RecordedImageNo=Object.getString("RecordedImageNo");
		DeviceID=Object.getString("DeviceID");
		ZoneNumber=Object.getString("ZoneNumber");	
		AlarmNo=AlarmNumber;
	}
}
