/*
 * Static wrapper over android.util.Log whose two-argument methods print only while the LOG
 * constant is true; with it false they print nothing.
 */
package com.zalvonor.fan10.utils;

public class Log {
	
	static final boolean LOG = false;
	
	private Log(){
		
	}
	
	public static void d(String tag, String string){
		if(LOG)android.util.Log.d(tag, string);
	}

	public static void e(String tag, String string){
		if(LOG)android.util.Log.e(tag, string);
	}
	
	public static void i(String tag, String string){
		if(LOG)android.util.Log.i(tag, string);
	}
	
	public static void v(String tag, String string){
		if(LOG)android.util.Log.v(tag, string);
	}
	
	public static void w(String tag, String string){
		if(LOG)android.util.Log.w(tag, string);
	}
	
	/**
	 * Unlike the others, ignores LOG and always logs at error level with the exception's stack
	 * trace.
	 */
	public static void d(String tag, String string, Exception e){
		android.util.Log.e(tag, string,e);
	}
}
