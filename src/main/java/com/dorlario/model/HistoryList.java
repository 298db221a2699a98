/*
 * Loads the event history of the selected property and service into one flat list of
 * HistoryElement, sorted by event time. The static FactoryClass.WhichSubscriptionID picks the
 * query. For CARE_SUB it asks for up to maxResult events and sorts newest first. For service 0 it
 * asks for a date range covering the last three days and sorts oldest first. The response is an
 * array of arrays: each inner array is flattened into history, and each outer entry is also kept
 * in mJsonArrays. If the ID matches neither case, history and mJsonArrays stay null.
 */
package com.dorlario.model;

import com.api.http.client.RestBundle;
import com.api.http.client.RestCredentialsException;
import com.api.http.client.RestException;
import com.api.http.client.RestParseException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryList {
	public List<HistoryElement> history;
	public List<JSONObject> mJsonObjects;
	public JSONArray[] mJsonArrays;
	public boolean nullflag=false;
	
	public HistoryList(FactoryClass mFac, String maxResult) throws RestCredentialsException, RestParseException, RestException, IOException, JSONException, GeneralSecurityException
	{
		
		// toDate is the current local time in the form yyyy-MM-ddTHH:mm:ss. Calendar months are
		// zero-based, hence the +1, so March, which is index 2, becomes 03.
		Calendar now = Calendar.getInstance();
		String toDate=String.format("%04d-%02d-%02dT%02d:%02d:%02d",
		now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
		
		// Go back three days for the start of the date range
		now.setTimeInMillis(now.getTimeInMillis() - 3 * 24 * 60 * 60 * 1000);
		
		// fromDate takes the date three days back but forces the time to 00:00:00. At 14:07 now,
		// the window starts at midnight three days earlier and so spans a little more than three
		// full days.
		String fromDate=String.format("%04d-%02d-%02dT%02d:%02d:%02d",
		now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		
		
		
		
		if(FactoryClass.WhichSubscriptionID==FactoryClass.CARE_SUB)
	    	{
			 String ALNumber="/properties/"+FactoryClass.WhichPropertySelected+"/services/"+FactoryClass.WhichSubscriptionID+"/history";
	    			
	    			
	    	    	RestBundle mResponse = mFac.executeRequest(
	    	    			 
	    	    			 new StringBuffer("https://api.alarmhub.example/service.svc/users/")
	    	    			.append(FactoryClass.getUserName())
	    	    			.append(ALNumber)
	    	    			.toString(),new BasicNameValuePair("maxresults",maxResult), new BasicNameValuePair("format", "json"));
	    	    	
	    				// Each top-level element must itself be a JSON array; getJSONArray throws
	    				// JSONException otherwise.
	    				int jsonArrayLength =mResponse.jsonArray.length();
	    				 history= new ArrayList<HistoryElement>();
	    				 mJsonArrays=new JSONArray[jsonArrayLength];
	    				
	    				for(int i=0;i<jsonArrayLength;i++)
	    				{
	    					mJsonArrays[i]=mResponse.jsonArray.getJSONArray(i);
	    					
	    					for(int j=0;j<mJsonArrays[i].length();j++)
	    					{
	    						
	    					history.add(new HistoryElement(mJsonArrays[i].getJSONObject(j)));
	    					}
	    					
	    				}
	    				 Collections.sort(history,new Comparator<HistoryElement>()
	    			    {
	    			    	@Override
	    			    	public int compare(HistoryElement object1, HistoryElement object2)
	    			    	{
	    			    		// Subtracting object1 from object2 gives descending order, so the
	    			    		// newest event comes first.
	    			    		return (int) (FactoryClass.extractTimeStamp(object2.EventDateTime)-FactoryClass.extractTimeStamp(object1.EventDateTime));
	    			    	}
	    			    });
	    				                			
	    	}
	    	
	    	// This branch queries by date range and sends no maxresults limit.
	    	if(FactoryClass.WhichSubscriptionID==0)
	    	{
	    		String ALNumber="/properties/"+FactoryClass.WhichPropertySelected+"/services/"+FactoryClass.WhichSubscriptionID+"/history";
    			    			
    	    	RestBundle mResponse = mFac.executeRequest(
    	    			 
    	    			 new StringBuffer("https://api.alarmhub.example/service.svc/users/")
    	    			.append(FactoryClass.getUserName())
    	    			.append(ALNumber)
    	    			.toString(),new BasicNameValuePair("dateFrom",fromDate), new BasicNameValuePair("dateTo", toDate), new BasicNameValuePair("format", "json"));
    	    	
    				int jsonArrayLength =mResponse.jsonArray.length();
    				 history= new ArrayList<HistoryElement>();
    				 mJsonArrays=new JSONArray[jsonArrayLength];
    				
    				for(int i=0;i<jsonArrayLength;i++)
    				{
    					mJsonArrays[i]=mResponse.jsonArray.getJSONArray(i);
    					
    					for(int j=0;j<mJsonArrays[i].length();j++)
    					{
    						
    					history.add(new HistoryElement(mJsonArrays[i].getJSONObject(j)));
    					}
    					
    				}
    				 Collections.sort(history,new Comparator<HistoryElement>()
    			    {
    			    	@Override
    			    	public int compare(HistoryElement object1, HistoryElement object2)
    			    	{
    			    		// Subtracting object2 from object1 gives ascending order, so the
    			    		// oldest event comes first, the opposite of the CARE_SUB branch.
    			    		return (int) (FactoryClass.extractTimeStamp(object1.EventDateTime)-FactoryClass.extractTimeStamp(object2.EventDateTime));
    			    	}
    			    });
    				                			
	    		
	    	}
	
		
	}
	/**
	 * Sends no request and leaves every list and array null.
	 */
	public HistoryList() {
	}



}
