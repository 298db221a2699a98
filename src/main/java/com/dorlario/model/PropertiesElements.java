/*
 * Maps one property object from JSON into public fields, reading __type into type. The address
 * lines, IDs and disabled flag are kept as strings, while sequence and status ID are ints and
 * CamerasArmed is a boolean. A missing key, or a value the typed getters cannot convert, throws
 * JSONException and aborts the whole object.
 */
package com.dorlario.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesElements {

	public String type;
	public String AccountID;
	public String Address1;
	public String Address2;
	public String Address3;
	public String Address4;
	public String Address5;
	public String CountryCode;
	public String EmailAddress;
	public String Postcode;
	public String PropertyDisabled;
	public String PropertyID;
	public String PropertyName;
	public int PropertySequence;
	public int PropertyStatusID;
	public String PropertyTelephoneNumber;
	public boolean CamerasArmed;
	
	public PropertiesElements(JSONObject jobject) throws JSONException {
		this.type=jobject.getString("__type");
		this.AccountID=jobject.getString("AccountID");
		this.Address1=jobject.getString("Address1");
		this.Address2=jobject.getString("Address2");
		this.Address3=jobject.getString("Address3");
		this.Address4=jobject.getString("Address4");
		this.Address5=jobject.getString("Address5");
		this.CountryCode=jobject.getString("CountryCode");
		this.EmailAddress=jobject.getString("EmailAddress");
		this.Postcode=jobject.getString("Postcode");
		this.PropertyDisabled=jobject.getString("PropertyDisabled");
		this.PropertyID=jobject.getString("PropertyID");
		this.PropertyName=jobject.getString("PropertyName");
		this.PropertySequence=jobject.getInt("PropertySequence");
		this.PropertyStatusID=jobject.getInt("PropertyStatusID");
		this.PropertyTelephoneNumber=jobject.getString("PropertyTelephoneNumber");
		// getBoolean accepts a JSON boolean or the strings true and false in any case; anything
		// else throws.
		this.CamerasArmed=jobject.getBoolean("CamerasArmed");
		
	}
		
	
}
