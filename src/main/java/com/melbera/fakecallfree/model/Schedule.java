/*
 * A plain holder for the settings of one fake call: caller details, media Uris, call type and
 * timings. All durations are in milliseconds. DatabaseHelper turns it into a row of its schedule
 * table and back, and the row's id column is what later update and delete calls match on.
 */
package com.melbera.fakecallfree.model;

import android.net.Uri;

public class Schedule {
	
	/**
	 * Codes for the callType field. Prefs falls back to CALL_TYPE_INCOMING (0) when no type has
	 * been saved.
	 */
	public static int CALL_TYPE_INCOMING = 0;
	public static int CALL_TYPE_OUTGOING = 1;
	public static int CALL_TYPE_MISSED = 2;
	
	/**
	 * Read back from the table's id column. insertSchedule does not write it, so set it from the
	 * stored row before calling updateSchedule.
	 */
	private int id;
	private String callerName;
	private String callerNumber;
	/**
	 * The photo, voice and ringtone Uris are saved as strings and read back with Uri.parse.
	 */
	private Uri callerPhoto;
	private Uri callerVoice;
	private int callType;
	private long callDelayMs;
	/**
	 * Saved in the database as 1 or 0, and any non-zero value reads back as true.
	 */
	private boolean shouldVibrate;
	private Uri ringtoneUri;
	private long repeatDelayMs;
	private long talkTimeMs;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCallerName() {
		return callerName;
	}

	public String getCallerNumber() {
		return callerNumber;
	}

	public Uri getCallerPhoto() {
		return callerPhoto;
	}

	public Uri getCallerVoice() {
		return callerVoice;
	}

	public long getCallDelayMs() {
		return callDelayMs;
	}

	public boolean isShouldVibrate() {
		return shouldVibrate;
	}

	public Uri getRingtoneUri() {
		return ringtoneUri;
	}

	public long getRepeatDelayMs() {
		return repeatDelayMs;
	}

	public long getTalkTimeMs() {
		return talkTimeMs;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	public void setCallerPhoto(Uri callerPhoto) {
		this.callerPhoto = callerPhoto;
	}

	public void setCallerVoice(Uri callerVoice) {
		this.callerVoice = callerVoice;
	}

	public void setCallDelayMs(long callDelayMs) {
		this.callDelayMs = callDelayMs;
	}

	public void setShouldVibrate(boolean shouldVibrate) {
		this.shouldVibrate = shouldVibrate;
	}

	public void setRingtoneUri(Uri ringtoneUri) {
		this.ringtoneUri = ringtoneUri;
	}

	public void setRepeatDelayMs(long repeatDelayMs) {
		this.repeatDelayMs = repeatDelayMs;
	}

	public void setTalkTimeMs(long talkTimeMs) {
		this.talkTimeMs = talkTimeMs;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}
	
	

}
