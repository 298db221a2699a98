/*
 * Holds the text attributes of one property zone, each reachable both as a public field and
 * through a getter and setter pair.
 */
package com.dorlario.model;

public class ZoneElement {

	/**
	 * Fields start as null, and the setters store values unchanged with no checks, so any string
	 * or null is accepted.
	 */
	public String RoomName;
	public String PowerStatus;
	public String PropertyZoneDescription;
	public String PropertyZoneNo;
	public String SensorType;
	public String LocalToggleStatus;
	
	
	public String getRoomName() {
		return RoomName;
	}
	public void setRoomName(String roomName) {
		RoomName = roomName;
	}
	public String getPowerStatus() {
		return PowerStatus;
	}
	public void setPowerStatus(String powerStatus) {
		PowerStatus = powerStatus;
	}
	public String getPropertyZoneDescription() {
		return PropertyZoneDescription;
	}
	public void setPropertyZoneDescription(String propertyZoneDescription) {
		PropertyZoneDescription = propertyZoneDescription;
	}
	public String getPropertyZoneNo() {
		return PropertyZoneNo;
	}
	public void setPropertyZoneNo(String propertyZoneNo) {
		PropertyZoneNo = propertyZoneNo;
	}
	public String getSensorType() {
		return SensorType;
	}
	public void setSensorType(String sensorType) {
		SensorType = sensorType;
	}
	public String getLocalToggleStatus() {
		return LocalToggleStatus;
	}
	public void setLocalToggleStatus(String localToggleStatus) {
		LocalToggleStatus = localToggleStatus;
	}
	
}
