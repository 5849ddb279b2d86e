/*
 * Singleton that keeps a context and offers screen-name constants, such as the one for opening
 * settings, to pass as event names to sendEvent.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;

public class LogEvent {

	private static LogEvent INSTANCE = null;

	private Context context;
	public static final String OPEN_WORLD_CUP = "World Cup";
	public static final String OPEN_MATCHES = "Matches";
	public static final String OPEN_GROUPS = "My Groups";
	public static final String OPEN_TEAMS = "My Teams";
	public static final String OPEN_STANDINGS = "Standings";
	public static final String OPEN_RESULT = "Results";
	public static final String OPEN_NEWS = "News";
	public static final String OPEN_SETTINGS = "Settings";
	public static final String LOG_IN = "Log In";

	private LogEvent(Context context) {
		this.context = context;
	}

	/**
	 * The whole check runs inside the class lock, so only the first caller's context is kept and
	 * later contexts are ignored.
	 */
	public static LogEvent getInstance(Context context) {
		synchronized (LogEvent.class) {
			if (INSTANCE == null) {
				synchronized (LogEvent.class) {
					if (INSTANCE == null) {
						INSTANCE = new LogEvent(context);
					}
				}
			}
		}
		return INSTANCE;
	}

	public void initTagManager(){
	}
	
	public void sendEvent(String event) {
	}

}
