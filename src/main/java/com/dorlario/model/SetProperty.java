package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;

public class SetProperty {

	/**
	 * Sends propertyID as the PUT body to the URL of the currently selected property, not of
	 * propertyID. Returns the response code.
	 */
	public int putProperty(FactoryClass mFac, String propertyID) throws IOException, RestCredentialsException, RestException, RestParseException, JSONException, GeneralSecurityException{
		
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected;
		int responseCode;
		responseCode=mFac.put(url, propertyID);
		return responseCode;
	}
	
}
