package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;

public class SetProperty {

	/**
	 * Sends status as the CamerasArmed value of the PUT body to the URL of the currently selected
	 * property. Returns the response code.
	 */
	public int putProperty(FactoryClass mFac, String status) throws IOException, RestCredentialsException, RestException, RestParseException, JSONException, GeneralSecurityException{
		
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected;
		return mFac.put(url, status);
	}
	
}
