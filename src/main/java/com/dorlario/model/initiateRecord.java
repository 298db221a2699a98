/*
 * Sends one media-capture request for the given device of the selected property, as a side effect
 * of construction.
 */
package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class initiateRecord {
	public boolean nullflag=false;
	/**
	 * The response bundle is discarded, so a caller learns of success only by the constructor
	 * returning without one of the declared exceptions.
	 */
	public initiateRecord(FactoryClass f,int deviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException
    {
		// asks the device to capture 30 seconds of media
		f.executeRequest("https://api.vendor.example/service.svc/"+
				  "users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+deviceSeq+"/mediacapture"
				  ,new BasicNameValuePair("duration", "30"),
				  (new BasicNameValuePair("format", "json")));
    }
	
}
