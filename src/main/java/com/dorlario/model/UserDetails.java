/*
 * Fetches the current user's account record, sending isLogin=true along with the JSON format flag.
 * It copies the account ID, country code, email, user name, first name and camera viewing
 * permission into public fields.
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

public class UserDetails {

	public String CountryCode;
	public String AccountID;
	public String Email;
	public String UserName;
	public String FirstName;
	public boolean IsPermittedToViewCameras;
	public boolean nullflag=false;
	public UserDetails(FactoryClass mFac) throws JSONException, RestCredentialsException, RestParseException, RestException, IOException, GeneralSecurityException 
	{
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName();
    	
    	RestBundle mResponse = mFac.executeRequest(url, new BasicNameValuePair("format", "json"),new BasicNameValuePair("isLogin", "true"));
    
    	// Every key must be present in the reply object. The first missing one throws
    	// JSONException and construction fails, so no partly filled object reaches the caller.
    	AccountID=mResponse.jsonObject.getString("AccountID");
    	CountryCode=mResponse.jsonObject.getString("CountryCode");
    	Email=mResponse.jsonObject.getString("Email");
    	UserName=mResponse.jsonObject.getString("UserName");
    	FirstName=mResponse.jsonObject.getString("FirstName");
    	IsPermittedToViewCameras=mResponse.jsonObject.getBoolean("IsPermittedToViewCameras");
		
	}

}
