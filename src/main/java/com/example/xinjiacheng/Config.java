/*
 * Static string slots holding the newest latitude and longitude from location updates.
 */
package com.example.xinjiacheng;

public class Config {
	public static String longitude="";   //经度
	public static String latitude="";    //纬度
}
