package com.dorlario.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/*
 * This will be the Model class for the Properties Details.
 * It will Extract the Data from the JSONObject and put the Values into the PropertiesElements Variables
 * The List<> have the Extracted Details of the Properties.
 */
public class Properties {

	public List<PropertiesElements> propertiesElementsList;
	public boolean nullflag=false;
	
	/**
	 * Lists every property of the current user in server order. This URL does not use
	 * WhichPropertySelected. An empty array gives an empty list, and one malformed entry throws
	 * JSONException.
	 */
	public Properties(FactoryClass mFac) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException {
		
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties";
		final RestBundle mResponse = mFac.executeRequest(url,new BasicNameValuePair("format", "json"));
		int jsonArrayLength =mResponse.jsonArray.length();
		
		propertiesElementsList=new ArrayList<PropertiesElements>();
		
		for(int i=0;i<jsonArrayLength;i++)
		{
			propertiesElementsList.add(new PropertiesElements(mResponse.jsonArray.getJSONObject(i)));
		}
		
	}
}
