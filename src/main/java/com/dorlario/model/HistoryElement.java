/*
 * Holds one history event read from a JSON object, keeping every value as a string. Any missing
 * key makes the constructor throw JSONException. oneforAlarmNo is never read from JSON, and the
 * empty constructor leaves all the string fields null.
 */
package com.dorlario.model;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This will be the Model class for the History Details
 */
public class HistoryElement {

	public String EventDateTime;
	public String AlarmZoneDescription;
	public String AlarmUserDescription;
	public String AlarmNo;
	public String AlarmZone;
	public String EventSeq;
	public String ServiceID;
	public String SiaDescription;
	public String HasPictures;
	public String HasStills;
	public String AlamType;
	public int oneforAlarmNo;
	public String ImageNo;
	public String DeviceSeq;
	
	public HistoryElement(JSONObject jObj) throws JSONException {
		this.EventDateTime=jObj.getString("EventDateTime");
		this.AlarmZoneDescription=jObj.getString("AlarmZoneDescription");
		this.AlarmUserDescription=jObj.getString("AlarmUserDescription");
		this.AlarmNo=jObj.getString("AlarmNo");
		this.AlarmZone=jObj.getString("AlarmZone");
		this.EventSeq=jObj.getString("EventSeq");
		this.ServiceID=jObj.getString("ServiceID");
		this.SiaDescription=jObj.getString("SiaDescription");
		this.HasPictures=jObj.getString("HasPictures");
		this.HasStills=jObj.getString("HasStills");
		
		// The fields AlamType, ImageNo and DeviceSeq are filled from the JSON keys AlarmType,
		// FirstRecordedImageNo and FirstDeviceID, so the mapping follows the key and not the field
		// name.
		this.AlamType=jObj.getString("AlarmType");
		this.ImageNo=jObj.getString("FirstRecordedImageNo");
		this.DeviceSeq=jObj.getString("FirstDeviceID");
    }
	
	
	public HistoryElement() {
		
	}
		
}
