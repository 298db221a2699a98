/*
 * Fetches the file name and URL of one recorded media item from the REST service and keeps them in
 * public fields. Both constructors build the same request path from the static user name and
 * selected property in FactoryClass and ask for JSON. They differ only in where the device
 * sequence and image number come from.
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

public class VideoApi{
	FactoryClass mFactory;
	ViewHistoryList mViewHistoryList;
	
	public String Fname;
	public String mURL;
	public boolean nullflag=false;
	
	/**
	 * Reads the device sequence and image number from entry positionVideo of the history list held
	 * by the FactoryClass singleton, while the request itself goes through f; an index outside
	 * that list makes List.get throw.
	 */
	public VideoApi(FactoryClass f,int positionVideo) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException
	{
		mFactory = FactoryClass.getInstance();
    	mViewHistoryList = mFactory.getViewHistoryList(false);
    	
    	RestBundle mRestBundle = f.executeRequest("https://api.vendor.example/service.svc/"+
					"users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+
    																	"/devices/"+mViewHistoryList.mViewHistoryList.get(positionVideo).DeviceSeq+
    																	"/recordedMedia/"+mViewHistoryList.mViewHistoryList.get(positionVideo).RecordedImageNo
																		,new BasicNameValuePair("format", "json"));
    	// getString throws JSONException when the response object lacks either key.
    	Fname = mRestBundle.jsonObject.getString("Fname");
    	mURL =mRestBundle.jsonObject.getString("URL");
	}
	
	
	/**
	 * Takes the image number and device sequence directly, so no history list lookup happens here.
	 */
	public VideoApi(FactoryClass f,int positionVideo, String mImageNo, String mDeviceSeq) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException
	{
    	RestBundle mRestBundle = f.executeRequest("https://api.vendor.example/service.svc/"+
					"users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+
    																	"/devices/"+mDeviceSeq+
    																	"/recordedMedia/"+mImageNo
																		,new BasicNameValuePair("format", "json"));
    	Fname = mRestBundle.jsonObject.getString("Fname");
    	mURL =mRestBundle.jsonObject.getString("URL");
	}
}
