/*
 * Fetches the active alarms of one service on the selected property and copies one alarm's fields
 * into public strings. The constructor does all the work. It builds the URL from the static user
 * name, the selected property and the service ID, sends it through the factory with format=json,
 * and reads the returned array. Any request or JSON error is thrown to the caller.
 */
package com.dorlario.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAlarms 
{
	/**
	 * Size of the whole returned array, not the number of alarms read. Zero skips the loop and
	 * leaves every string field null, so a caller can tell "no alarm" from "one alarm".
	 */
	public int AlarmLength;
	public String ActiveAlarmStatus;
	public String EventSeq;
	public String EventDateTime;
	public String AlarmType;
	public String AlarmZoneDescription;
	public String SiaDescription;
	public String AlarmNo;
	public boolean nullflag=false;
	
	public ActiveAlarms(FactoryClass factoryClass,int ServiceID) throws RestCredentialsException, RestParseException, RestException, IOException,JSONException, GeneralSecurityException
	{
		RestBundle mRestBundle = factoryClass.executeRequest("https://api.monitoring.example/service.svc" +"/users/" 
				+ FactoryClass.getUserName() + "/properties/"
				+ FactoryClass.WhichPropertySelected +"/services/"+ServiceID+"/activealarm",
				new BasicNameValuePair("format", "json"));
	
		AlarmLength=mRestBundle.jsonArray.length();
		JSONObject[] mJsonObject= new JSONObject[AlarmLength];
		for (int i = 0; i < AlarmLength; i++) 
		{
			mJsonObject[i] = mRestBundle.jsonArray.getJSONObject(i);
			// getString throws JSONException when a key is absent, so every one of these seven
			// keys must be present in the first alarm.
			ActiveAlarmStatus=mJsonObject[i].getString("ActiveAlarmStatus");
			EventSeq=mJsonObject[i].getString("EventSeq");
			EventDateTime=mJsonObject[i].getString("EventDateTime");
			AlarmType=mJsonObject[i].getString("AlarmType");
			AlarmZoneDescription=mJsonObject[i].getString("AlarmZoneDescription");
			SiaDescription=mJsonObject[i].getString("SiaDescription");
			AlarmNo=mJsonObject[i].getString("AlarmNo");
			// Only the first alarm is read
			break;
		}	
	}
}
