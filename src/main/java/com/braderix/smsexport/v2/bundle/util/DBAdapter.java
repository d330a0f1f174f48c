/*
 * Stores one settings profile (sender email, sender password, receiver email) in a local SQLite
 * table and reads it back. The database is opened lazily: each query method opens it first when db
 * is still null, using a read-only handle if a writable one cannot be had. submitProfile and
 * getProfileSetting treat the first row as the single profile, inserting when the table is empty
 * and updating that row otherwise. The nested helper creates the table, and on upgrade it drops
 * the table and creates it again, which loses the stored rows.
 */
package com.braderix.smsexport.v2.bundle.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.braderix.smsexport.v2.bundle.entity.CompanyProfile;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter{
	private static final String DATABASE_NAME = "smsexport.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * rowid is SQLite's implicit row key, and it is read back as the profile id.
	 */
	private static String[] columns = { "rowid",CompanyProfile.FIELD_SENDER_EMAIL,CompanyProfile.FIELD_SENDER_PASSWORD,CompanyProfile.FIELD_RECEIVER_EMAIL};
	
	/**
	 * This is used only by updateDatabase as the target version; the helper itself is built with
	 * DATABASE_VERSION.
	 */
	private static final int DATABASE_NEW_VERSION = 2;
	private final Context context;
	private InvoiceOpenHelper dbHelper;
	protected SQLiteDatabase db;
	
	public DBAdapter(Context _context) {
		this.context = _context;
		dbHelper = new InvoiceOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		
	}
	
	/**
	 * Needs db to have been set first, by open or by one of the query methods.
	 */
	public void close() {
		db.close();
	}
	
	/**
	 * Does nothing once db is set; getReadableDatabase is tried only when the writable open throws
	 * an SQLiteException.
	 */
	public void open() throws SQLiteException {
		if(db==null){
			try {
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				db = dbHelper.getReadableDatabase();
			}
		}
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		db.close();
	}
	
	/**
	 * Calls the helper's onUpgrade directly, which drops and recreates the table, so every stored
	 * profile is gone afterwards; db must already be open.
	 */
	public void updateDatabase() throws SQLException{
		dbHelper.onUpgrade(db, DATABASE_VERSION,DATABASE_NEW_VERSION );
	}
	
	/**
	 * Reads every row in table order, looking each column up by name. It returns an empty list
	 * rather than null when the table has no rows.
	 */
	public List<CompanyProfile> getAllCompanyProfile(){
		List<CompanyProfile> listProfile = new ArrayList<CompanyProfile>();
		if(db == null) open();
		Cursor resultCursor = db.query(CompanyProfile.FIELD_TABLE_NAME, columns, null, 
				null, null, null, null);
		if (resultCursor.moveToFirst()) {    
			do {
				long profileID = resultCursor.getLong(resultCursor.getColumnIndex("rowid"));
				String senderEmail = resultCursor.getString(resultCursor.getColumnIndex(CompanyProfile.FIELD_SENDER_EMAIL));
				String senderPassword = resultCursor.getString(resultCursor.getColumnIndex(CompanyProfile.FIELD_SENDER_PASSWORD));
				String receiverEmail = resultCursor.getString(resultCursor.getColumnIndex(CompanyProfile.FIELD_RECEIVER_EMAIL));
				
				CompanyProfile temp = new CompanyProfile(profileID,senderEmail,senderPassword,receiverEmail); 
				listProfile.add(temp);
			} while (resultCursor.moveToNext());
			
		}
		if (resultCursor != null) {
			resultCursor.close();
		}
		return listProfile;
		
	}
	/**
	 * Returns the new rowid from insert, which is -1 when the insert fails, so submitProfile tests
	 * for a value above 0.
	 */
	public long insertProfile(CompanyProfile _profile) {
		ContentValues newProfileValues = new ContentValues();
		
		newProfileValues.put(CompanyProfile.FIELD_SENDER_EMAIL, _profile.getSenderEmail());
		newProfileValues.put(CompanyProfile.FIELD_SENDER_PASSWORD, _profile.getSenderPassword());
		newProfileValues.put(CompanyProfile.FIELD_RECEIVER_EMAIL, _profile.getReceiverEmail());
		if(db == null) open();
		return db.insert(CompanyProfile.FIELD_TABLE_NAME, null, newProfileValues);
		
	}
	
	public boolean updateProfile(CompanyProfile _profile) {
		ContentValues newProfileValues = new ContentValues();
		newProfileValues.put(CompanyProfile.FIELD_SENDER_EMAIL, _profile.getSenderEmail());
		newProfileValues.put(CompanyProfile.FIELD_SENDER_PASSWORD, _profile.getSenderPassword());
		newProfileValues.put(CompanyProfile.FIELD_RECEIVER_EMAIL, _profile.getReceiverEmail());
		if(db == null) open();
		// Rows are matched by rowid, so the profile's id must already be set; the result is true
		// only if at least one row changed.
		return db.update(CompanyProfile.FIELD_TABLE_NAME, newProfileValues, "rowid" + "=" + _profile.getId(), null) >0;

		
		
	}
	
	public boolean removeProfile(long _profileID) {
		if(db == null) open();
		return db.delete(CompanyProfile.FIELD_TABLE_NAME, "rowid" + "=" + _profileID, null) > 0;
		
	}
	
	/**
	 * With no rows this inserts the profile. Otherwise it copies the first row's id into the given
	 * profile and updates that row, so the table keeps a single profile. The result is a
	 * user-facing message, not a status flag.
	 */
	public String submitProfile(CompanyProfile _profile){
		List<CompanyProfile> listProfile = getAllCompanyProfile();
		String message="";
		if(listProfile.size()==0) {
			message = (insertProfile(_profile) >0)?"Inserted successful!":"Failed insert profile. Please try again!";
		}
		else {
			long profileID=listProfile.get(0).getId();
			_profile.setId(profileID);
			boolean rsUpdate = updateProfile(_profile);
			// This second read only feeds the log lines below.
			List<CompanyProfile> listProfileUpdated = getAllCompanyProfile();
			Log.v("Number profile in database:", "Size::::::::::::::"+listProfile.size());
			Log.v("Profile after update:", listProfileUpdated.get(0).getSenderEmail()+"    ");
			message = (rsUpdate)?"Updated successful!":"Failed updated profile. Please try again!";
		}
		return message;
	}
	/**
	 * With an empty table this returns a profile of three empty strings rather than null.
	 */
	public CompanyProfile getProfileSetting(){
		List<CompanyProfile> listProfile = getAllCompanyProfile();
		CompanyProfile temp;
		if(listProfile.size()==0) {
			temp = new CompanyProfile("","","");
		}
		else {
			temp = listProfile.get(0);
		}
		return temp ;
	}
	/**
	 * Builds the table from CREATE_COMPANY_SETTING on first open; rows are read and written
	 * through SQLite's rowid, not through the declared FIELD_ID column.
	 */
	private static class InvoiceOpenHelper extends SQLiteOpenHelper {
		public InvoiceOpenHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		// SQL define (Data definition Language)
		private static final String CREATE_COMPANY_SETTING = 
			"CREATE TABLE " + CompanyProfile.FIELD_TABLE_NAME + "(" +
			CompanyProfile.FIELD_ID + " LONG PRIMARY KEY, " +
			CompanyProfile.FIELD_SENDER_EMAIL + " TEXT , "	 +
			CompanyProfile.FIELD_SENDER_PASSWORD + " TEXT, " +
			CompanyProfile.FIELD_RECEIVER_EMAIL + " TEXT);";
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			try {
				_db.execSQL(CREATE_COMPANY_SETTING);
			} catch (SQLException e) {
				
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) throws SQLException {
			// The drop comes before onCreate so that the CREATE does not meet an existing table;
			// the old and new version numbers are not consulted.
			_db.execSQL("DROP TABLE IF EXISTS " + CompanyProfile.FIELD_TABLE_NAME);
			onCreate(_db);
		}
		
		protected void finalize() throws Throwable {
			super.finalize();
		}
	}
}
