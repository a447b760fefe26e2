/*
 * Saves the settings for a single fake call in a private SharedPreferences file, using the same
 * key names as the database columns. Each setter commits at once, so its value can be read
 * straight away. Each getter returns a fixed default when its key was never set. Uris are kept as
 * strings and durations as milliseconds.
 */
package com.melbera.fakecallfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import com.melbera.fakecallfree.model.Schedule;

public class Prefs {
	
	private static final String PREF_SCHEDULE = "schedule";
	
	private static final String SCHEDULE_CALLER_NAME = "callername";
	private static final String SCHEDULE_CALLER_NUMBER = "callernumber";
	private static final String SCHEDULE_CALLER_PHOTO = "callerphoto";
	private static final String SCHEDULE_CALLER_VOICE = "callervoice";
	private static final String SCHEDULE_CALL_DELAY = "calldelay";
	private static final String SCHEDULE_RINGTONE = "ringtone";
	private static final String SCHEDULE_SHOULD_VIBRATE = "shouldvibrate";
	private static final String SCHEDULE_REPEAT_DELAY = "repeatdelay";
	private static final String SCHEDULE_TALK_TIME = "talktime";
	private static final String SCHEDULE_CALL_TYPE = "calltype";
	
	private Context mContext;
	private SharedPreferences prefs;
	/**
	 * A single editor is created in the constructor and reused by every setter. Each put is
	 * followed by commit(), which writes to storage synchronously.
	 */
	private SharedPreferences.Editor editor;

	public Prefs(Context context){
		prefs = context.getSharedPreferences(PREF_SCHEDULE, Context.MODE_PRIVATE);
		editor = prefs.edit();
		mContext = context;
	}

	public void setCallerName(String callerName){
		editor.putString(SCHEDULE_CALLER_NAME, callerName);
		editor.commit();
	}

	public String getCallerName(){
		// These defaults are returned until a name or number is saved.
		return prefs.getString(SCHEDULE_CALLER_NAME, "Private Number");
	}

	public void setCallerNumber(String callerNumber){
		editor.putString(SCHEDULE_CALLER_NUMBER, callerNumber);
		editor.commit();
	}

	public String getCallerNumber(){
		return prefs.getString(SCHEDULE_CALLER_NUMBER, "000-000-000");
	}

	public void setCallerPhoto(String photo){
		editor.putString(SCHEDULE_CALLER_PHOTO, photo).commit();
	}

	public String getCallerPhoto(){
		return prefs.getString(SCHEDULE_CALLER_PHOTO, "");
	}

	public void setCallerVoice(String voice){
		editor.putString(SCHEDULE_CALLER_VOICE, voice).commit();
	}

	public String getCallerVoice(){
		return prefs.getString(SCHEDULE_CALLER_VOICE, "");
	}

	public void setCallDelay(long delay){
		editor.putLong(SCHEDULE_CALL_DELAY, delay).commit();
	}

	public long getDelay(){
		// The default is 10000 ms, which is ten seconds.
		return prefs.getLong(SCHEDULE_CALL_DELAY, 10000);
	}

	public void setVibrate(boolean vibrate){
		editor.putBoolean(SCHEDULE_SHOULD_VIBRATE, vibrate).commit();
	}

	public boolean shouldVibrate(){
		return prefs.getBoolean(SCHEDULE_SHOULD_VIBRATE, false);
	}

	public void setRingtone(String ringtone){
		editor.putString(SCHEDULE_RINGTONE, ringtone).commit();
	}

	public String getRingtone(){
		// When unset, this returns the system's default ringtone Uri as a string.
		return prefs.getString(SCHEDULE_RINGTONE, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
	}

	public void setRepeatDelay(long delay){
		editor.putLong(SCHEDULE_REPEAT_DELAY, delay).commit();
	}

	public long getRepeatDelay(){
		// Repeat delay and talk time both default to 0 ms.
		return prefs.getLong(SCHEDULE_REPEAT_DELAY, 0);
	}

	public void setTalkTime(long time){
		editor.putLong(SCHEDULE_TALK_TIME, time).commit();
	}

	public long getTalkTime(){
		return prefs.getLong(SCHEDULE_TALK_TIME, 0);
	}
	
	public void setCallType(int callType){
		editor.putInt(SCHEDULE_CALL_TYPE, callType).commit();
	}
	
	public int getCallType(){
		// Defaults to the incoming type, whose code is 0.
		return prefs.getInt(SCHEDULE_CALL_TYPE, Schedule.CALL_TYPE_INCOMING);
	}

}
