/*
 * Holds one row of the profile table: the sender's address and password and the default receiver.
 * The FIELD_ constants are the table and column names.
 */
package com.braderix.smsexport.v2.bundle.entity;

/**
 * The mail account kept in the profile table: who sends the exports, with what password, and to
 * whom by default.
 */
public class CompanyProfile {
	/**
	 * Table and column names used to store this entity.
	 */
	public static final String FIELD_TABLE_NAME = "companyprofile";
	public static final String FIELD_ID = "_id";
	public static final String FIELD_SENDER_EMAIL = "sender_email";
	public static final String FIELD_SENDER_PASSWORD = "sender_password";
	public static final String FIELD_RECEIVER_EMAIL = "receiver_email";

	private long id;
	private String senderEmail;
	private String senderPassword;
	private String receiverEmail;

	/**
	 * Used for a row read back with its stored id.
	 */
	public CompanyProfile(long id, String senderEmail, String senderPassword, String receiverEmail) {
		this(senderEmail, senderPassword, receiverEmail);
		this.id = id;
	}

	/**
	 * Used for a new profile that has not been stored yet. The id stays 0 until setId is called.
	 */
	public CompanyProfile(String senderEmail, String senderPassword, String receiverEmail) {
		this.senderEmail = senderEmail;
		this.senderPassword = senderPassword;
		this.receiverEmail = receiverEmail;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSenderEmail() {
		return senderEmail;
	}

	public String getSenderPassword() {
		return senderPassword;
	}

	public String getReceiverEmail() {
		return receiverEmail;
	}
}
