/*
 * Builds one text message from a row of the message store and turns its fields into display
 * strings for export. fromCusor reads the row by column position, so the cursor must follow the
 * order of PROJECTIONS. It then resolves a sender name from the person id and a recipient name
 * from the address, using contacts queries that need an Activity. The getters fall back when a
 * name is missing: to "Me" with the user's own number for the side that belongs to the device, to
 * the formatted address otherwise, or to "Unknown" text when there is no address.
 */
package com.braderix.smsexport.v2.bundle.entity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.braderix.smsexport.v2.bundle.util.InboxContacts;

import java.util.Date;

public class SMS {
	/**
	 * Starts true, so every new message is selected until setSelected(false) is called.
	 */
	boolean isSelected = true;
	public static final int INBOX_SMS = 1;
	public static final int SENT_SMS = 2;
	public static final int DRAFT_SMS =3;
	private long id;
	private String address;
	private String sender;
	private String recipient;
	private Date smsdate;
	private int type;
	private String smscontent;
	/**
	 * The order matters: fromCusor reads _id at 0, address at 1, date at 2, body at 3, type at 4
	 * and person at 5.
	 */
	public static final String[] PROJECTIONS = {"_id", "address", "date", "body", "type", "person"};
	
	/**
	 * Nothing is thrown from here: a failed read prints its stack trace and leaves the fields read
	 * so far set, with the rest at their defaults.
	 */
	public void fromCusor(Context context,Cursor cursor){
		try {
			this.id = cursor.getLong(0);
			this.address = cursor.getString(1);
			// The date column is taken as milliseconds since the epoch.
			this.smsdate = new Date(cursor.getLong(2));
			this.smscontent = cursor.getString(3);
			this.type = cursor.getInt(4);
			// If the person column cannot be read it stays 0, which getContactFullName(long)
			// treats as no contact, so sender is left null.
			long personLong=0;
			try{
				personLong = cursor.getInt(5);
			}catch (Exception e) {
				e.printStackTrace();
			}
			this.sender = getContactFullName(context,personLong);
			// The recipient lookup uses the raw, unformatted address; when no contact row matches,
			// the address itself comes back rather than null.
			this.recipient = getContactFullName(context,this.address);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * context must be an Activity; a failed cast or query returns null. The first query only logs
	 * every column of all phone rows, and is closed. The filtered query is the one returned. It
	 * matches DATA4 against the reversed number, e.g. "5551234" is looked up as "4321555".
	 */
	private Cursor getContacts(Context context,String phone)
	{
		Cursor pCursor = null;
		try{
		Log.i(getClass().getSimpleName(), "GET CONTAC by PHONE NUMBER="+phone);
			
			Uri puri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
			String whereStr = ContactsContract.CommonDataKinds.Phone.DATA4 +"=?";
			String[] selectionArgs = {new StringBuffer(phone).reverse().toString()};
			pCursor =  ((Activity)context).managedQuery(puri, null, null, null, null);
			if (pCursor.moveToFirst()) {
				do {
					for (int j = 0; j < pCursor.getColumnCount(); j++)
					{
						String column = pCursor.getColumnName(j);
						Log.i(getClass().getSimpleName(), "CONTRACT CONTACT COLUMN="+column+"/"+pCursor.getString(j));
						
					}
					
			    } while (pCursor.moveToNext());
			} 
			pCursor.close();
			
			pCursor =  ((Activity)context).managedQuery(
					puri, 
					projection, 
					whereStr,
		   			selectionArgs,
		   			null);
		}catch (Exception ex){
			pCursor = null;
		}
		return pCursor;
		
	}
	/**
	 * Looks up a single contact row by _ID. Any failure, including a context that is not an
	 * Activity, yields null.
	 */
	private Cursor getContacts(Context context,long id)
	{
		Cursor pCursor = null;
		try{
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			
			String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
			
			String selection = ContactsContract.Contacts._ID+"="+id;
			
			String[] selectionArgs = null;
			
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			
			pCursor =  ((Activity)context).managedQuery(uri, projection, selection, selectionArgs, sortOrder);
		}catch (Exception ex){
		}
		return pCursor;
		
	}
	
	
	/**
	 * Returns null for id 0 or when no row is found, which makes getSender fall back to the
	 * address or to "Me".
	 */
	public String getContactFullName(Context context,long id){
		Log.i(getClass().getSimpleName(), "getContactFullName=" + id);
		String fullname=null;
		if(id ==0) return null;
		Cursor c=getContacts(context,id);
		if (c!=null) {
			if (c.moveToFirst()) 
            {
                fullname  = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            c.close();

		}
		return fullname;
	}
	
	/**
	 * Unlike the lookup by id, a miss here returns the number it was given, so the result is null
	 * only when the number is null.
	 */
	public String getContactFullName(Context context,String phoneNumber){
		String fullname=phoneNumber;
		if(fullname ==null) return null;
		Cursor c=getContacts(context,phoneNumber);
		if (c!=null) {
			if (c.moveToFirst()) 
            {
                fullname  = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
            c.close();

		}
		return fullname;
	}
	
	/**
	 * Example: a sent message with no sender name and a user phone of 5551234567 reads Me
	 * <555-123-4567>; a received one falls back to its formatted address.
	 */
	public String getSender() {
		if(sender == null){
			if(type == SENT_SMS){
				return "Me"+ " <"+formatUSPhoneNumber(InboxContacts.getUserPhone())+">";
			}
			return getAddress();
		}
		return sender;
	}


	
	public String getRecipient() {
		Log.i(getClass().getSimpleName(), "getRecipient=");
		// Address is checked before recipient, so a message with no address reads Unknown even
		// when a recipient was set.
		if(address ==null){
			if(type == DRAFT_SMS){
				return "Unknown (Draft)";
			}else{
				return "Unknown";
			}
		}
		if(recipient == null){
			if(type == INBOX_SMS){
				return "Me"+ " <"+formatUSPhoneNumber(InboxContacts.getUserPhone())+">";
			}
			return getAddress();
		}
		return recipient;
	}

	public String getAddress() {
		Log.i(getClass().getSimpleName(), "getAddres=");
		if(address == null){
			if(type == DRAFT_SMS){
				return "Unknown (Draft)";
			}else{
				return "Unknown";
			}
		}
		return formatUSPhoneNumber(address);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	/**
	 * Splits the text into groups of 3, 3 and the rest: 5551234567 becomes 555-123-4567, and 12345
	 * becomes 123-45. Text shorter than three characters throws inside the try and is returned
	 * unchanged.
	 */
	private String formatUSPhoneNumber(String stupidNumber)
	{
		String newPhone;
		
		int lengthPhone=stupidNumber.length();
		try {
			newPhone = stupidNumber.substring(0, 3);
			if (lengthPhone<=6){
			   newPhone+= "-" +stupidNumber.substring(3,lengthPhone);
			}else{
			   newPhone+= "-" +stupidNumber.substring(3, 6);
			   newPhone+= "-" +stupidNumber.substring(6,lengthPhone);	
			}
			return newPhone;
		} 
		catch(Exception e){
		   return stupidNumber;
		}
	}

	/**
	 * This overwrites the resolved sender name, so getSender returns this value instead of falling
	 * back.
	 */
	public void setPerson(String person) {

		this.sender = person;
	}

	public Date getSmsdate() {
		return smsdate;
	}

	public void setSmsdate(Date smsdate) {
		this.smsdate = smsdate;
	}

	public String getSmscontent() {
		return smscontent;
	}

	public void setSmscontent(String smscontent) {
		this.smscontent = smscontent;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getType() {
		// Any other type value, including 0 from a row that was never read, gives Unknown.
		return (type==SENT_SMS)? "SENT BOX" : (type== INBOX_SMS)?"INBOX":(type == DRAFT_SMS)?"DRAFT":"Unknown";
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String toString(){
		return "id="+this.id+"/sender="+this.getSender()+"/rec="+this.getRecipient()+"/add="+this.address+"/content="+this.smscontent+"/type="+getType()+"/"+smsdate;
	}
}
