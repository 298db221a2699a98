/*
 * Copies one camera entry from a JSON object into public fields; a missing key or a value that
 * cannot be read as a number makes the constructor throw JSONException.
 */
package com.dorlario.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This Class Contains the Camera specifc Details.
 */
public class CameraElements {

	public int DeviceSeq;
	public String DeviceType;
	public String MACAddress;
	public String DevicePosition;
	public int SecondsToLastPoll;
	public int PrivacyEnabled;
	
	public CameraElements(JSONObject jobject) throws JSONException{
		this.DeviceSeq=jobject.getInt("DeviceSeq");
		this.DeviceType=jobject.getString("DeviceType");
		this.MACAddress=jobject.getString("MACAddress");
		this.DevicePosition=jobject.getString("DevicePosition");
		this.SecondsToLastPoll=jobject.getInt("SecondsToLastPoll");
		// An empty PrivacyEnabled string is stored as 0; any other value goes through getInt, so
		// text that is not a number throws.
		if(! (jobject.getString("PrivacyEnabled")!=null && jobject.getString("PrivacyEnabled")!="" && !jobject.getString("PrivacyEnabled").equals("") && !jobject.getString("PrivacyEnabled").equals(null) ) )
			this.PrivacyEnabled=0;
		else
			this.PrivacyEnabled=jobject.getInt("PrivacyEnabled");
	}
}
