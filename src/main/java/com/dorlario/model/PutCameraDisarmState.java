/*
 * Disables motion detection on one camera at the selected property, taking the user name and
 * property from static FactoryClass state.
 */
package com.dorlario.model;

import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PutCameraDisarmState {

	/**
	 * Uses the same path shape as the arm call but ends in disablemotiondetection. Returns
	 * execute's response code unchanged.
	 */
	public int PutCameraDisarmStatus(FactoryClass mFac, int DeviceSeq, int ArmState ) throws IOException,
			RestCredentialsException, RestException, RestParseException,
			JSONException, GeneralSecurityException {
		

		// DeviceSeq and ArmState are both ints, so they appear as plain digits: a DeviceSeq of 3
		// and an ArmState of 0 give devices/3/armDisarm/0/disablemotiondetection.
		String url="https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+DeviceSeq+"/armDisarm/"+ArmState+"/disablemotiondetection";

		return mFac.execute(url, new BasicNameValuePair("format", "json"));

	}
}
