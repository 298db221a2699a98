/*
 * Lists the smart plug zones of one device at the selected property and fetches the current power
 * usage for each. The zone list is read first. Each zone whose SensorType is "29" becomes a
 * ZoneElement and costs one more request, so N plugs mean N+1 calls. With needFullexecn false, the
 * scan stops once two plugs are found, so at most two are returned.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyZones {
	public List<ZoneElement> Zones;
	public List<JSONObject>  mJsonObjects;
	public JSONArray[] mJsonArrays;
	public boolean nullflag=false;
	
	public PropertyZones(FactoryClass mFac, String DeviceSeq,boolean needFullexecn) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException
	{	
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/zones";
    	
    	RestBundle mResponse = mFac.executeRequest(url, new BasicNameValuePair("format", "json"));
    	
    	
			int jsonArrayLength =mResponse.jsonArray.length();
			 JSONObject[] jObj=new JSONObject[jsonArrayLength];
			 Zones= new ArrayList<ZoneElement>();
			for(int i=0;i<jsonArrayLength;i++)
			{
				
				jObj[i]=mResponse.jsonArray.getJSONObject(i);
				// Sensor type 29 zones are smart plugs
				if(jObj[i].getString("SensorType").equals("29"))
				{
				ZoneElement ze =new ZoneElement();
				ze.setPropertyZoneDescription(jObj[i].getString("PropertyZoneDescription"));
				ze.setPropertyZoneNo(jObj[i].getString("PropertyZoneNo"));
				ze.setSensorType(jObj[i].getString("SensorType"));
				ze.setRoomName(jObj[i].getString("RoomName"));
				
				// url is reused here; the zone list request has already been sent, so reassigning
				// it does not affect that call.
				url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/zones/"+ze.getPropertyZoneNo()+"/currentusage";
				RestBundle mResponse2 = mFac.executeRequest(url, new BasicNameValuePair("format", "json"));
				JSONObject mjObj2=mResponse2.jsonObject;
				ze.setPowerStatus(mjObj2.getString("PowerStatus"));
				// The power status and the local toggle status both start from the same
				// PowerStatus value in the reply.
				ze.setLocalToggleStatus(mjObj2.getString("PowerStatus"));
				Zones.add(ze);
				
			
				
				}
				// This check runs after every zone, whether or not it is a plug, but it only
				// breaks once two plugs have been added.
				if(Zones.size()>=2 && !(needFullexecn))
				{
					break;
				}
				
			}
			
			
	}
}
