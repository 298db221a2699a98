/*
 * Fetches the alarm panels of the selected property and copies a panel's settings and device
 * details into public fields. The constructor requests .../devices/alarmpanels with format=json
 * and walks the returned array. Each pass overwrites every field, so afterwards the fields
 * describe the last panel in the array. Credential, REST, I/O and JSON errors are caught and set
 * nullflag instead of being thrown, while a GeneralSecurityException still reaches the caller. A
 * caller should check nullflag before using the fields.
 */
package com.dorlario.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPanel 
{
	public String type;
	public String AlarmPanelType;
	public String AwayEntryDelay;
	public String AwayEntrySound;
	public String AwayExitDelay;
	public String AwayExitSound;
	public String ControlBy;
	public String DevicePosition;
	public String HomeEntryDelay;
	public String HomeEntrySound;
	public String HomeExitDelay;
	public String HomeExitSound;
	public String IsFirmwareUpdateAvailable;
	public boolean IsPanelOffline;
	public int MaxNoOfUsers;
	public String PanelCommand;
	public int PanelStatus;
	public String ReconnectDateTime;
	public String ReportingMethod;
	public String SirenAlarmLength;
	public String AccountID;
	public String DateConnected;
	public String DeviceID;
	public int DeviceSeq;
	public String DeviceType;
	public String FirmwareVersion;
	public String HeartbeatDateTime;
	public String MACAddress;
	public String ManufacturerID;
	public String ModelNo;
	public String PropertyID;
	public String SerialNo;
	public String SubscriptionType;
	/**
	 * Public, so the raw response stays reachable after construction.
	 */
	public RestBundle mRestBundle ;
	
	/**
	 * Set true by any of the four catch blocks. Fields assigned before the failing read keep their
	 * values, and the rest stay null, 0 or false.
	 */
	public boolean nullflag=false;
	public AlarmPanel(FactoryClass factoryClass) throws GeneralSecurityException
	{
	try
	{
		mRestBundle = factoryClass.executeRequest("https://api.monitoring.example/service.svc" +"/users/" + FactoryClass.getUserName() 
		+ "/properties/" + FactoryClass.WhichPropertySelected+"/devices/alarmpanels",new BasicNameValuePair("format", "json"));
		// An empty array leaves every field at its default with nullflag still false, so nullflag
		// alone does not show that a panel was found.
		int AlarmPanelLength =mRestBundle.jsonArray.length();
		JSONObject[]mJsonObjects = new JSONObject[AlarmPanelLength]; 
		for (int i = 0; i < AlarmPanelLength; i++) 
		{
			mJsonObjects[i] = mRestBundle.jsonArray.getJSONObject(i);
			type=mJsonObjects[i].getString("__type");
			// Written on each pass, so the static ends as the last panel's type. It is set before
			// the other keys are read, so it changes even if a later read fails.
			FactoryClass.mAlarmType=type;
			AccountID=mJsonObjects[i].getString("AccountID");
			DateConnected=mJsonObjects[i].getString("DateConnected");
			DeviceID=mJsonObjects[i].getString("DeviceID");
			// The getInt and getBoolean reads accept a matching JSON value or a convertible
			// string. Otherwise they throw JSONException, which is caught below.
			DeviceSeq=mJsonObjects[i].getInt("DeviceSeq");
			DeviceType=mJsonObjects[i].getString("DeviceType");
			FirmwareVersion=mJsonObjects[i].getString("FirmwareVersion");
			HeartbeatDateTime=mJsonObjects[i].getString("HeartbeatDateTime");
			MACAddress=mJsonObjects[i].getString("MACAddress");
			ManufacturerID=mJsonObjects[i].getString("ManufacturerID");
			ModelNo=mJsonObjects[i].getString("ModelNo");
			PropertyID=mJsonObjects[i].getString("PropertyID");
			SerialNo=mJsonObjects[i].getString("SerialNo");
			SubscriptionType=mJsonObjects[i].getString("SubscriptionType");
			AlarmPanelType=mJsonObjects[i].getString("AlarmPanelType");
			AwayEntryDelay=mJsonObjects[i].getString("AwayEntryDelay");
			AwayEntrySound=mJsonObjects[i].getString("AwayEntrySound");
			AwayExitDelay=mJsonObjects[i].getString("AwayExitDelay");
			AwayExitSound=mJsonObjects[i].getString("AwayExitSound");
			ControlBy=mJsonObjects[i].getString("ControlBy");
			DevicePosition=mJsonObjects[i].getString("DevicePosition");
			HomeEntryDelay=mJsonObjects[i].getString("HomeEntryDelay");
			HomeEntrySound=mJsonObjects[i].getString("HomeEntrySound");
			HomeExitDelay=mJsonObjects[i].getString("HomeExitDelay");
			HomeExitSound=mJsonObjects[i].getString("HomeExitSound");
			IsFirmwareUpdateAvailable=mJsonObjects[i].getString("IsFirmwareUpdateAvailable");
			IsPanelOffline=mJsonObjects[i].getBoolean("IsPanelOffline");
			MaxNoOfUsers=mJsonObjects[i].getInt("MaxNoOfUsers");
			PanelCommand=mJsonObjects[i].getString("PanelCommand");
			PanelStatus=mJsonObjects[i].getInt("PanelStatus");
			ReconnectDateTime=mJsonObjects[i].getString("ReconnectDateTime");
			ReportingMethod=mJsonObjects[i].getString("ReportingMethod");
			SirenAlarmLength=mJsonObjects[i].getString("SirenAlarmLength");
		}
	}
	catch(RestCredentialsException re)
	{
		nullflag=true;
	}
	catch(RestException rex)
	{
		nullflag=true;
	}
	catch(IOException io)
	{
		nullflag=true;
	}
	catch(JSONException jex)
	{
		nullflag=true;
	}
	}
}
