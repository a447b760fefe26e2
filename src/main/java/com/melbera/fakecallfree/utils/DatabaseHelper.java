/*
 * Saves Schedule objects as rows of one SQLite table and loads them back. A single shared instance
 * keeps one database handle open for every call. Inserts use ContentValues, updates and deletes
 * run SQL text built by statement builders, and reads map each cursor row back to a Schedule by
 * column name.
 */
package com.melbera.fakecallfree.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.melbera.fakecallfree.model.Schedule;
import com.brabetor.db.Field;
import com.brabetor.db.Table;
import com.almevo.asqliteplus.statement.DeleteStatement;
import com.almevo.asqliteplus.statement.QueryStatement;
import com.almevo.asqliteplus.statement.Statement;
import com.almevo.asqliteplus.statement.UpdateStatement;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "fakecaller";
	
	private static final String TABLE_SCHEDULE = "schedule";
	private static final String SCHEDULE_ID = "id";
	private static final String SCHEDULE_CALLER_NAME = "callername";
	private static final String SCHEDULE_CALLER_NUMBER = "callernumber";
	private static final String SCHEDULE_CALLER_PHOTO = "callerphoto";
	private static final String SCHEDULE_CALL_DELAY = "calldelay";
	private static final String SCHEDULE_RINGTONE = "ringtone";
	private static final String SCHEDULE_SHOULD_VIBRATE = "shouldvibrate";
	private static final String SCHEDULE_REPEAT_DELAY = "repeatdelay";
	private static final String SCHEDULE_TALK_TIME = "talktime";
	private static final String SCHEDULE_CALL_TYPE = "calltype";
	private static final String SCHEDULE_CALLER_VOICE = "callervoice";
	
	/**
	 * The single shared instance handed out by with().
	 */
	private static DatabaseHelper me = null;
	/**
	 * Cached handle. Write methods reopen it as writable if it is missing or read-only. Read
	 * methods open it only when it is missing.
	 */
	private SQLiteDatabase db = null;
	
	private DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static DatabaseHelper with(Context context){
		if(me==null){
			// Holds the application context, so the long-lived instance does not keep the caller's
			// context alive.
			me = new DatabaseHelper(context.getApplicationContext());
		}
		return me;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createScheduleTable(db);
	}
	
	private void createScheduleTable(SQLiteDatabase db){
		Table schedule = new Table(TABLE_SCHEDULE);
		schedule.add(new Field(SCHEDULE_ID, "INTEGER", true, true));
		schedule.add(new Field(SCHEDULE_CALLER_NAME));
		schedule.add(new Field(SCHEDULE_CALLER_NUMBER));
		schedule.add(new Field(SCHEDULE_CALLER_PHOTO));
		schedule.add(new Field(SCHEDULE_CALLER_VOICE));
		schedule.add(new Field(SCHEDULE_CALL_DELAY, "LONG INTEGER"));
		schedule.add(new Field(SCHEDULE_CALL_TYPE, "INTEGER"));
		schedule.add(new Field(SCHEDULE_REPEAT_DELAY, "LONG INTEGER"));
		schedule.add(new Field(SCHEDULE_RINGTONE));
		schedule.add(new Field(SCHEDULE_SHOULD_VIBRATE, "INTEGER"));
		schedule.add(new Field(SCHEDULE_TALK_TIME, "LONG INTEGER"));
		
		// Runs only when the database file is first created, so a later change to these columns
		// does not reach an existing table.
		db.execSQL(schedule.toSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 on failure. The id is not written,
	 * so the table supplies it. The photo, voice and ringtone Uris must not be null, because each
	 * one is turned into a string with toString().
	 */
	public long insertSchedule(Schedule schedule){
		if(db==null || db.isReadOnly()) db = getWritableDatabase();
		
		ContentValues value = new ContentValues();
		value.put(SCHEDULE_CALL_DELAY, schedule.getCallDelayMs());
		value.put(SCHEDULE_CALLER_NAME, schedule.getCallerName());
		value.put(SCHEDULE_CALLER_NUMBER, schedule.getCallerNumber());
		value.put(SCHEDULE_CALLER_PHOTO, schedule.getCallerPhoto().toString());
		value.put(SCHEDULE_CALLER_VOICE, schedule.getCallerVoice().toString());
		value.put(SCHEDULE_CALL_TYPE, schedule.getCallType());
		value.put(SCHEDULE_REPEAT_DELAY, schedule.getRepeatDelayMs());
		value.put(SCHEDULE_RINGTONE, schedule.getRingtoneUri().toString());
		// Booleans go in as 1 or 0, and extractSchedule reads any non-zero value back as true.
		value.put(SCHEDULE_SHOULD_VIBRATE, schedule.isShouldVibrate() ? 1 : 0);
		value.put(SCHEDULE_TALK_TIME, schedule.getTalkTimeMs());
		
		return db.insert(TABLE_SCHEDULE, "null", value);
	}
	
	/**
	 * Overwrites every column of the row whose id equals schedule.getId(). If no row matches,
	 * nothing changes. The same non-null Uri rule applies as for insertSchedule.
	 */
	public void updateSchedule(Schedule schedule){
		if(db==null || db.isReadOnly()) db = getWritableDatabase();
		
		Statement s = UpdateStatement.produce(TABLE_SCHEDULE)
				.set(SCHEDULE_CALL_DELAY, schedule.getCallDelayMs())
				.set(SCHEDULE_CALLER_NAME, schedule.getCallerName())
				.set(SCHEDULE_CALLER_NUMBER, schedule.getCallerNumber())
				.set(SCHEDULE_CALLER_PHOTO, schedule.getCallerPhoto().toString())
				.set(SCHEDULE_CALLER_VOICE, schedule.getCallerVoice().toString())
				.set(SCHEDULE_CALL_TYPE, schedule.getCallType())
				.set(SCHEDULE_REPEAT_DELAY, schedule.getRepeatDelayMs())
				.set(SCHEDULE_RINGTONE, schedule.getRingtoneUri().toString())
				.set(SCHEDULE_SHOULD_VIBRATE, schedule.isShouldVibrate() ? 1 : 0)
				.set(SCHEDULE_TALK_TIME, schedule.getTalkTimeMs())
				.where(SCHEDULE_ID)
				.eq(schedule.getId());
		
		db.execSQL(s.toString());
	}
	
	/**
	 * Removes the row with this id. An unknown id leaves the table unchanged.
	 */
	public void deleteSchedule(int id){
		if(db==null || db.isReadOnly()) db = getWritableDatabase();
		
		Statement s = DeleteStatement.produce(TABLE_SCHEDULE)
				.where(SCHEDULE_ID)
				.eq(id);
		
		db.execSQL(s.toString());
	}
	
	public Schedule getSchedule(int id){
		if(db==null) db = getReadableDatabase();
		Schedule schedule = null;
		
		// The id is passed as a bound argument, not joined into the SQL text.
		Cursor cursor = db.rawQuery("select * from "+TABLE_SCHEDULE+" where id=?", new String[]{String.valueOf(id)});
		// Returns null when no row has this id.
		if(cursor!=null && cursor.moveToFirst()){
			schedule = extractSchedule(cursor);
		}
		cursor.close();
		
		return schedule;
	}
	
	/**
	 * Looks up each column by name, so the order of the columns in the table does not matter. The
	 * cursor must already be on a row.
	 */
	private Schedule extractSchedule(Cursor cursor){
		Schedule schedule = new Schedule();
		schedule.setCallerName(cursor.getString(cursor.getColumnIndex(SCHEDULE_CALLER_NAME)));
		schedule.setCallerNumber(cursor.getString(cursor.getColumnIndex(SCHEDULE_CALLER_NUMBER)));
		schedule.setCallerPhoto(Uri.parse(cursor.getString(cursor.getColumnIndex(SCHEDULE_CALLER_PHOTO))));
		schedule.setCallerVoice(Uri.parse(cursor.getString(cursor.getColumnIndex(SCHEDULE_CALLER_VOICE))));
		schedule.setCallType(cursor.getInt(cursor.getColumnIndex(SCHEDULE_CALL_TYPE)));
		schedule.setCallDelayMs(cursor.getLong(cursor.getColumnIndex(SCHEDULE_CALL_DELAY)));
		schedule.setId(cursor.getInt(cursor.getColumnIndex(SCHEDULE_ID)));
		schedule.setRepeatDelayMs(cursor.getLong(cursor.getColumnIndex(SCHEDULE_REPEAT_DELAY)));
		schedule.setRingtoneUri(Uri.parse(cursor.getString(cursor.getColumnIndex(SCHEDULE_RINGTONE))));
		schedule.setShouldVibrate(cursor.getInt(cursor.getColumnIndex(SCHEDULE_SHOULD_VIBRATE))!=0);
		schedule.setTalkTimeMs(cursor.getLong(cursor.getColumnIndex(SCHEDULE_TALK_TIME)));
		return schedule;
	}
	
	/**
	 * First selects only the ids, then loads each full row with its own getSchedule query. Three
	 * rows therefore cost four queries. The list follows the query's order, with no sorting, and
	 * an empty table gives an empty list.
	 */
	public List<Schedule> getAllSchedules(){
		if(db==null) db =getReadableDatabase();
		
		List<Schedule> list = new ArrayList<Schedule>();
		String sql = QueryStatement
				.produce(SCHEDULE_ID)
				.from(TABLE_SCHEDULE)
				.toString();
		
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor!=null && cursor.moveToFirst()){
			do{
				Schedule schedule = getSchedule(cursor.getInt(cursor.getColumnIndex(SCHEDULE_ID)));
				list.add(schedule);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Deletes every row but keeps the table.
	 */
	public void deleteAllSchedules(){
		if(db==null) db = getWritableDatabase();
		db.delete(TABLE_SCHEDULE, null, null);
	}

}
