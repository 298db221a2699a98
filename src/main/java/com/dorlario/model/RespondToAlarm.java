/*
 * Sends the respond-to-alarm request for one alarm number at the selected property and returns the
 * response code from execute.
 */
package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class RespondToAlarm {

	public int respondToAlarm(FactoryClass mFac, String AlarmNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException
	
	{
		// AlarmNo is appended as raw text without encoding, so it must already be a valid path
		// segment.
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/respondtoalarm/"+AlarmNo;
    	return mFac.execute(url,new BasicNameValuePair("format", "json"));
	}
	
}
