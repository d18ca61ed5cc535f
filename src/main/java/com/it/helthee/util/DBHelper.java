/*
 * Stores chat messages and cached address suggestions in one SQLite database. Chat rows are keyed
 * by an autoincrement id and carry two text flags. The status flag is counted by getCount while it
 * is '0'; update sets it to '1', after which delete can remove the row. The send_status flag is
 * read by sendRemainingMessage while it is '0' and flipped to '1' through updateSendStatus after
 * each send. User and sender names are lowercased on insert and on every name lookup, so matches
 * ignore the case callers pass. Each method logs and swallows its own exceptions.
 */
package com.it.helthee.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.it.helthee.BaseActivity;
import com.it.helthee.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "HeltheeApp";
	private static final int DATABASE_VERSION = 2;

	// Table Name
	private static final String TABLE_CHAT = "chat";
	private static final String TABLE_AUTOCOMPLETE_ADDRESS = "autocomplete_address";


	// Common column names
	private static final String CN_ID = "id";
	private static final String CN_USER_NAME = "user_name";
	private static final String CN_FROM_NAME = "from_name";
	private static final String CN_MESSAGE = "message";
	private static final String CN_TYPE = "type";
	private static final String CN_DATE_TIME = "date_time";
	private static final String CN_STATUS = "status";
	private static final String CN_SEND_STATUS = "send_status";

	private static final String CN_PLACE_ID = "place_id";
	private static final String CN_DESCRIPTION = "description";

	Context context;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Runs only when the database file does not yet exist. The address table's id is plain text,
	 * not a key, so it relies on insertUpdateAddress to avoid duplicates.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT + "(" + CN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CN_USER_NAME + " TEXT," + CN_FROM_NAME + " TEXT," + CN_MESSAGE + " TEXT," + CN_TYPE + " TEXT," + CN_DATE_TIME + " TEXT," + CN_STATUS + " TEXT," + CN_SEND_STATUS + " TEXT" + ")";
		db.execSQL(CREATE_CHAT_TABLE);

		String CREATE_GOOGLE_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_AUTOCOMPLETE_ADDRESS + "(" + CN_ID + " TEXT," + CN_PLACE_ID + " TEXT," + CN_DESCRIPTION + " TEXT" + ")";
		db.execSQL(CREATE_GOOGLE_ADDRESS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Names are lowercased before storing so the lowercased lookups below match. A null user or
	 * sender name throws inside the try, and the row is not written.
	 */
	public void insert(String user_name, String from_name, String messager, String type, String date_time, String status, String send_status) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(CN_USER_NAME, user_name.toLowerCase());
			values.put(CN_FROM_NAME, from_name.toLowerCase());
			values.put(CN_MESSAGE, messager);
			values.put(CN_TYPE, type);
			values.put(CN_DATE_TIME, date_time);
			values.put(CN_STATUS, status);
			values.put(CN_SEND_STATUS, send_status);

			db.insert(TABLE_CHAT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts this user's rows of type '2' whose status is still '0', across all senders; returns 0
	 * on error.
	 */
	public int getCount(String userName) {
		int count = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT + " WHERE " + CN_USER_NAME + "=? AND " + CN_TYPE + "='2' AND " + CN_STATUS + "='0' COLLATE NOCASE", new String[]{userName.toLowerCase()});
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Same count limited to one sender: user 'a' with sender 'b' counts type-'2', status-'0' rows
	 * stored as user 'a' from 'b'.
	 */
	public int getCount(String userName, String to) {
		int count = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT + " WHERE " + CN_USER_NAME + "=? AND " + CN_FROM_NAME + "=? AND " + CN_TYPE + "='2' AND " + CN_STATUS + "='0' COLLATE NOCASE", new String[]{userName.toLowerCase(), to.toLowerCase()});
			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Returns an open cursor over every chat row for the user, or null if the query failed; the
	 * caller must close it.
	 */
	public Cursor getUser(String userName) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT + " WHERE " + CN_USER_NAME + "=? COLLATE NOCASE", new String[]{userName.toLowerCase()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Like getUser but limited to one conversation partner; the caller closes the returned cursor,
	 * which is null on failure.
	 */
	public Cursor getUserChat(String userName, String to) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT + " WHERE " + CN_USER_NAME + "=? AND " + CN_FROM_NAME + "=? COLLATE NOCASE", new String[]{userName.toLowerCase(), to.toLowerCase()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Removes only the user's rows whose status update has already set to '1', and returns how
	 * many were removed.
	 */
	public int delete(String userName) {
		int id = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			id = db.delete(TABLE_CHAT, CN_USER_NAME + "=? AND " + CN_STATUS + "='1'", new String[]{userName.toLowerCase()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Sets status '1' on every row of the conversation, which takes them out of getCount and makes
	 * them eligible for delete; returns the number changed.
	 */
	public int update(String userName, String to) {
		int id = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CN_STATUS, "1");
			id = db.update(TABLE_CHAT, values, CN_USER_NAME + "=? AND " + CN_FROM_NAME + "=?", new String[]{userName.toLowerCase(), to.toLowerCase()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Does nothing without a shared XMPP connection. Otherwise it sends each of the current user's
	 * rows with send_status '0', addressed to the stored sender name at the service domain from
	 * resources. The JSON body carries the text plus the user's id, image and name.
	 */
	public void sendRemainingMessage() {
		try {
			if (BaseActivity.xmppConnection != null) {
				AppSession appSession = new AppSession(context);
				SQLiteDatabase db = getReadableDatabase();
				Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT + " WHERE " + CN_USER_NAME + "=? AND " + CN_SEND_STATUS + "='0' COLLATE NOCASE", new String[]{appSession.getUser().getResult().getId().toLowerCase()});
				try {
				if(cursor.getCount() > 0){
					String toName;
					Message msg;
					JSONObject jsonObject;
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						toName = cursor.getString(cursor.getColumnIndex(CN_FROM_NAME)) + "@" + context.getResources().getString(R.string.service);
						msg = new Message(toName, Message.Type.chat);
						jsonObject = new JSONObject();
						jsonObject.put("msg", cursor.getString(cursor.getColumnIndex(CN_MESSAGE)));
						if (appSession.getUser() != null) {
							jsonObject.put("id", appSession.getUser().getResult().getId());
							jsonObject.put("image", appSession.getUser().getResult().getUserImage());
							jsonObject.put("name", appSession.getUser().getResult().getFirstName() + " " + appSession.getUser().getResult().getLastName());
						}
						msg.setBody(jsonObject.toString());
						BaseActivity.xmppConnection.sendPacket(msg);
						// Marking each row right after its send means an exception mid-loop leaves
						// the already-sent rows flagged, so the next call resumes with the rest.
						updateSendStatus(cursor.getString(cursor.getColumnIndex(CN_ID)));
						cursor.moveToNext();
					}
				}
				} finally {
					// Closes the cursor even when a send throws.
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The send_status '0' condition makes this a no-op for rows already marked, so it returns 1
	 * the first time for an id and 0 after.
	 */
	public int updateSendStatus(String id) {
		int updatedId = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CN_SEND_STATUS, "1");
			updatedId = db.update(TABLE_CHAT, values, CN_ID + "=? AND " + CN_SEND_STATUS + "=?", new String[]{id, "0"});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updatedId;
	}

	/**
	 * The highest id is the latest inserted row, so this returns the conversation's newest
	 * message, or an empty string when there is none or the query fails.
	 */
	public String getLastMessage(String userName, String to){
		String message = "";
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT + " WHERE " + CN_USER_NAME + "=? AND " + CN_FROM_NAME + "=? ORDER BY "+CN_ID+" DESC LIMIT 1", new String[]{userName.toLowerCase(), to.toLowerCase()});
			if (cursor != null){
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					message = cursor.getString(cursor.getColumnIndex(CN_MESSAGE));
				}
			}
			if (cursor != null){
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Upserts on either id or place id. With no matching row it inserts; otherwise it overwrites
	 * every row matching either key with all three values.
	 */
	public void insertUpdateAddress(String id, String placeId, String description) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CN_ID, id);
			values.put(CN_PLACE_ID, placeId);
			values.put(CN_DESCRIPTION, description);

			int count;
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_AUTOCOMPLETE_ADDRESS + " WHERE " + CN_ID + "=? OR " + CN_PLACE_ID + "=? COLLATE NOCASE", new String[]{String.valueOf(id), String.valueOf(placeId)});
			count = cursor.getCount();
			cursor.close();
			if (count == 0) {
				db.insert(TABLE_AUTOCOMPLETE_ADDRESS, null, values);
			}else{
				db.update(TABLE_AUTOCOMPLETE_ADDRESS, values, CN_ID + "=? OR " + CN_PLACE_ID + "=?", new String[]{id, placeId});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an open cursor over all cached addresses, or null on failure; the caller closes it.
	 */
	public Cursor getAutocomplete() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + TABLE_AUTOCOMPLETE_ADDRESS, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
}
