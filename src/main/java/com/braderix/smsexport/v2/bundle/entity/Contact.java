/*
 * Holds one contact for the export screens: a display name, a phone number, the messages tied to
 * that contact and a selection flag. The name getter falls back to the phone number when no name
 * was set, and both string forms are built on that getter.
 */
package com.braderix.smsexport.v2.bundle.entity;

import java.util.List;

public class Contact {

	private long id;

	private boolean isSelected;

	private String contactName;

	private String phoneNumber;

	private List<SMS> listSMS;

	public Contact() {
	}
	
	/**
	 * The id is not set here and stays 0 until setId is called.
	 */
	public Contact(String contactName,String phoneNumber,List<SMS> listSMS,boolean selected) {
		this.contactName =contactName;
		this.phoneNumber = phoneNumber;
		this.listSMS = listSMS;
		isSelected = selected;
	}
	
	public long getId() {
		return id;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContactName() {
		// Example: a contact with no name and the number 5551234 reads as 5551234, so toString
		// gives 5551234<5551234>.
		return (contactName == null)? phoneNumber: contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public List<SMS> getListSMS() {
		return listSMS;
	}

	public void setListSMS(List<SMS> listSMS) {
		this.listSMS = listSMS;
	}

	public String toString(){
		return getContactName() + "<" + phoneNumber + ">" ;
	}
	public String toStringForXML(){
		return getContactName() + "(" + phoneNumber + ")" ;
	}

}
