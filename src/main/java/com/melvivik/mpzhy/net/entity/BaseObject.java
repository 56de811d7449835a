/*
 * Shared base for response entities: it makes them Serializable and supplies two formatters that
 * turn an epoch-seconds string into local-time text.
 */
package com.melvivik.mpzhy.net.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class BaseObject implements Serializable {
	
	public String msTodate(String time){
		// Long.valueOf throws NumberFormatException on null or non-numeric input. The seconds
		// value is multiplied by 1000 because SimpleDateFormat expects milliseconds, and the
		// output uses the device's default time zone.
		long t = Long.valueOf(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时");
		return format.format(t*1000);   //毫秒
	}

	public String seTodate(String time){
		long t = Long.valueOf(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(t*1000);   //毫秒
	}
}
