/*
 * Holds one subscription offered for a property, copied from a JSON object. __type, the four int
 * keys and the string keys must all be present, and the ints must be convertible, or org.json
 * throws JSONException to the caller.
 */
package com.dorlario.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailableServiceElement 
{
	public String type;
	public int Cost;
	public String MaxBaseDevices;
	public String PropertyID;
	public int SubscriptionID;
	public int SubscriptionLinkID;
	public String SubscriptionName;
	public int SubscriptionType;
	public String SubscriptionTypeDescription;
	public AvailableServiceElement(JSONObject object) throws JSONException
	{

		type = object.getString("__type");
		Cost=object.getInt("Cost");
		MaxBaseDevices=object.getString("MaxBaseDevices");
		PropertyID=object.getString("PropertyID");
		SubscriptionID=object.getInt("SubscriptionID");
		SubscriptionLinkID=object.getInt("SubscriptionLinkID");
		SubscriptionName=object.getString("SubscriptionName");
		SubscriptionType=object.getInt("SubscriptionType");
		SubscriptionTypeDescription=object.getString("SubscriptionTypeDescription");
	}
}
