/*
 * Enables motion detection on one camera by placing the device sequence and ArmState in the URL
 * path and sending it through execute, returning its response code unchanged.
 */
package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PutCameraArmState {

	public int PutCameraArmStatus(FactoryClass mFac, int DeviceSeq, int ArmState ) throws IOException,
			RestCredentialsException, RestException, RestParseException,
			JSONException, GeneralSecurityException {

		// ArmState is inserted as its decimal text, so 1 yields the segment armDisarm/1.
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/armDisarm/"+ArmState+"/enablemotiondetection";
		
		return mFac.execute(url, new BasicNameValuePair("format", "json"));

	}
}
