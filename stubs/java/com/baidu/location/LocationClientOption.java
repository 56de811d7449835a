// Stand-in for the Baidu location SDK's LocationClientOption. Only openGps and scanSpan change what
// the LocationClient stand-in does; the other settings are kept and ignored.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Battery_Saving
	}

	boolean openGps;
	int scanSpan;
	String coorType;
	String prodName;
	LocationMode locationMode;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/** Milliseconds between fixes; below 1000 means a single fix per start/requestLocation. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}
}
