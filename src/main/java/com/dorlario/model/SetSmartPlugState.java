/*
 * Switches one smart plug channel by sending an automation settings request and returning
 * execute's response code.
 */
package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SetSmartPlugState {

	public int SetSmartPlugStatus(FactoryClass mFac, String Serial_Number, String ChannelNo, String PowerStatus ) throws IOException,
			RestCredentialsException, RestException, RestParseException,
			JSONException, GeneralSecurityException {

		// The three strings go into the path unencoded, in the order device serial, channel
		// number, power status; a null one would appear as the text null.
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+Serial_Number+"/channels/"+ChannelNo+"/setting/"+PowerStatus+"/automationsettings";
		
		return mFac.execute(url, new BasicNameValuePair("format", "json"));
	
	}
}
