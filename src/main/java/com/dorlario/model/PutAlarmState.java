/*
 * Sends a PUT to the selected property's alarm panel, then reloads the panel details before
 * returning the PUT's response code.
 */
package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public class PutAlarmState {

	public int PutAlarm(FactoryClass mFac,int AlarmState,boolean isARM) throws IOException,RestCredentialsException, RestException, RestParseException, JSONException, GeneralSecurityException{
		
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/alarmpanel";
		int responseCode;
		JSONObject obj=new JSONObject();
		obj.put("__type", FactoryClass.mAlarmType);
		// isARM decides which field carries AlarmState. Arming puts it in PanelStatus and gives
		// SirenAlarmLength null; otherwise it goes into SirenAlarmLength and PanelStatus is given
		// null.
		if(isARM)
		{
			obj.put("PanelStatus", AlarmState);
			obj.put("SirenAlarmLength", (String)null);
		}
		else
		{
			obj.put("PanelStatus", (String)null);
			obj.put("SirenAlarmLength", AlarmState);
		}
		
		responseCode=mFac.putRequest(url,obj);
		// Refresh the alarm panel details
		mFac.getAlarmPanel(true);
		return responseCode;
	}
}
