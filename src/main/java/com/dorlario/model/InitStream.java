/*
 * Starts or stops a live stream for the device in FactoryClass.WhichDeviceSeq at the selected
 * property, choosing by mode. Any mode other than "stop" starts the stream and stores the token,
 * stream name and server address from the JSON reply. "stop" sends the stop request and leaves
 * those three fields null.
 */
package com.dorlario.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.xml.sax.SAXException;

public class InitStream {

	public int videoLength;
	public String AuthToken=null;
	public String StreamName=null;
	public String StreamingServerAddress=null;
	public boolean nullflag=false;
	
	public InitStream(FactoryClass mFac, String mode) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, ParserConfigurationException, SAXException, GeneralSecurityException{
		
		
		// mode must be non-null, since equals is called on it; the match is exact and
		// case-sensitive.
		if(mode.equals("stop"))
		{
			String url=("https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+FactoryClass.WhichDeviceSeq+"/stoplivestream/"+"256/ldcstr04");
			// The result of execute is not kept.
			mFac.execute(url,new BasicNameValuePair("format", "json"));
		}
		else
		{
		String url=("https://api.alarmhub.example/service.svc/users/"+FactoryClass.getUserName()+"/properties/"+FactoryClass.WhichPropertySelected+"/devices/"+FactoryClass.WhichDeviceSeq+"/livestream/"+"256/ldcstr04");
    	
    	RestBundle mResponse = mFac.executeRequest(url ,new BasicNameValuePair("format", "json"));
    	AuthToken=mResponse.jsonObject.getString("AuthToken");
    	StreamName=mResponse.jsonObject.getString("StreamName");
    	StreamingServerAddress=mResponse.jsonObject.getString("StreamingServerAddress");
		}
    	
	}
}
