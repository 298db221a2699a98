/*
 * Fetches the camera list for the selected property and turns each element of the returned JSON
 * array into a CameraElements, in response order. The user name and property come from static
 * FactoryClass state, which must be set before construction. Any request or parse failure
 * propagates out of the constructor, so no object is returned.
 */
package com.dorlario.model;

import android.util.Log;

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
 * This will be the Model class for the Camera Details
 * It Contains a List of CameraElements Class
 */
public class CameraList {

	public List<CameraElements> mCameraElementListSelect;
	public boolean nullflag=false;
	
	public CameraList(FactoryClass mFac) throws RestCredentialsException,
	RestParseException, RestException, IOException, JSONException,
	GeneralSecurityException {

		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/cameras";
		final RestBundle mResponse = mFac.executeRequest(url,
				new BasicNameValuePair("format", "json"));
		
		int jsonArrayLength =mResponse.jsonArray.length();
		Log.i("JsonArrayLength", ""+jsonArrayLength);
		
		mCameraElementListSelect=new ArrayList<CameraElements>();
		
		for(int i=0;i<jsonArrayLength;i++)
		{
			// One malformed entry throws and aborts the whole list rather than being skipped.
			mCameraElementListSelect.add(new CameraElements(mResponse.jsonArray.getJSONObject(i)));
			
		}
		
	}
}
