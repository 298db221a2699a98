/*
 * Requests all recorded media for the selected property, then turns matching entries into
 * ViewHistoryElementList objects in response order. An entry matches when its DevicePosition
 * equals FactoryClass.cameraName. mEventCount ends equal to the size of mViewHistoryList.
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

public class ViewHistoryList 
{

	public List<JSONObject> mJsonObjects;
	public List<ViewHistoryElementList> mViewHistoryList;
	public JSONArray[] mJsonArrays;
	public boolean nullflag = false;
	public int mEventCount=0;
	
    public ViewHistoryList(FactoryClass f) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException
    {
    	RestBundle mRestBundle = f.executeRequest("https://api.vendor.example/service.svc/"+
				  "users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/recordedMedia"
				  ,new BasicNameValuePair("format", "json"));
		
    	mViewHistoryList = new ArrayList<ViewHistoryElementList>();
    	// The response array is wrapped in a one-element array and only slot 0 is read.
    	mJsonArrays = new JSONArray[1];
		mJsonArrays[0] = mRestBundle.jsonArray;
			
		// keep at most three entries recorded by the selected camera
		for (int j = 0; j < mJsonArrays[0].length(); j++) 
		{
			if(FactoryClass.cameraName.equals(mJsonArrays[0].getJSONObject(j).getString("DevicePosition")))
			{
				// The limit is checked only after a match, so non-matching entries never count;
				// with matches at indices 0, 2, 5 and 7, the first three are kept and the loop
				// stops at 7.
				if(mEventCount>=3)
				{
					break;
				}
				
				mViewHistoryList.add(new ViewHistoryElementList(mJsonArrays[0].getJSONObject(j)));
				mEventCount++;
			}
		}
    }
}
