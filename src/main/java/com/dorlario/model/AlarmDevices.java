/*
 * Loads the media devices linked to an alarm of the selected property into a list of
 * AlarmDeviceList entries, kept in server order. Both constructors send their request through the
 * factory with format=json. Each then wraps every object of the returned array, tagged with the
 * alarm number passed in. When a constructor returns, the list is non-null, and an empty array
 * gives an empty list.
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

public class AlarmDevices
{
	public List <AlarmDeviceList> alarmDeviceListList;
	public boolean nullflag=false;
	
	public AlarmDevices(FactoryClass factoryClass,String AlarmNo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException,GeneralSecurityException
	{
		RestBundle mRestBundle = factoryClass.executeRequest("https://api.monitoring.example/service.svc" +"/users/" + FactoryClass.getUserName() 
		+ "/properties/"+FactoryClass.WhichPropertySelected +"/devices"
		+"/alarmmediadevices/"+AlarmNo,new BasicNameValuePair("format", "json"));
		int AlarmDevicesLength =mRestBundle.jsonArray.length(); 
		alarmDeviceListList = new ArrayList<AlarmDeviceList>();
		for (int i = 0; i < AlarmDevicesLength; i++) 
		{
			alarmDeviceListList.add(new AlarmDeviceList(mRestBundle.jsonArray.getJSONObject(i),AlarmNo));
		}
	}
	
	/**
	 * Same as the one-argument form but for a single event: the path gains /event/{EventSeq}. For
	 * example, alarm 12 with event 3 requests .../alarmmediadevices/12/event/3.
	 */
	public AlarmDevices(FactoryClass factoryClass,String AlarmNo,String EventSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException,GeneralSecurityException
	{
		RestBundle mRestBundle = factoryClass.executeRequest("https://api.monitoring.example/service.svc" +"/users/" + FactoryClass.getUserName() 
		+ "/properties/"+FactoryClass.WhichPropertySelected +"/devices"
		+"/alarmmediadevices/"+AlarmNo+"/event/"+EventSeq,new BasicNameValuePair("format", "json"));
		int AlarmDevicesLength =mRestBundle.jsonArray.length(); 
		alarmDeviceListList = new ArrayList<AlarmDeviceList>();
		for (int i = 0; i < AlarmDevicesLength; i++) 
		{
			alarmDeviceListList.add(new AlarmDeviceList(mRestBundle.jsonArray.getJSONObject(i),AlarmNo));
		}
	}

}
