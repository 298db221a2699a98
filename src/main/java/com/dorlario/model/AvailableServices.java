/*
 * Loads the services of the selected property and wraps each JSON object of the reply in an
 * AvailableServiceElement, in server order. The request goes through the factory with format=json
 * to .../Properties/{property}/Services, with capitalised path segments unlike the sibling
 * classes. Any request or parse failure is thrown from the constructor, and an empty array gives
 * an empty list.
 */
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

public class AvailableServices 
{
	public List <AvailableServiceElement> availableServiceElementList;
	public boolean nullflag=false;
	public AvailableServices(FactoryClass factoryClass) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException ,GeneralSecurityException
	{
		RestBundle mRestBundle = factoryClass.executeRequest("https://api.monitoring.example/service.svc" +"/users/"+FactoryClass.getUserName() 
				+"/Properties/"+FactoryClass.WhichPropertySelected +"/Services",
				new BasicNameValuePair("format", "json"));
		
		int AvailabeServicesLength= mRestBundle.jsonArray.length();
		availableServiceElementList = new ArrayList<AvailableServiceElement>();
		for (int i = 0; i < AvailabeServicesLength; i++) 
		{	
			availableServiceElementList.add(new AvailableServiceElement(mRestBundle.jsonArray.getJSONObject(i)));
		}
	}
}
