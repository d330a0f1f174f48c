/*
 * Reads messages from the SMS content provider, groups them into Contact objects by address, and
 * searches them by name or body text. getAllContact loads the rows through getAllSMSData, which
 * clears mapContactInbox and refills it while extractSMSs walks the cursor. The grouping then
 * iterates that map. The map therefore reflects only the latest load on this instance. Every query
 * sorts newest first.
 */
package com.braderix.smsexport.v2.bundle.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.braderix.smsexport.v2.bundle.SMSExportApplication;
import com.braderix.smsexport.v2.bundle.entity.Contact;
import com.braderix.smsexport.v2.bundle.entity.SMS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class InboxContacts {
    Context context;
    /**
     * Callers pass these URIs to getAllContact or searchContent to pick the inbox, the sent box or
     * all messages.
     */
    public static String uriStrInbox = "content://sms/inbox";
    public static String uriStrSent = "content://sms/sent";
    public static String uriStrSMS = "content://sms";
    
    /**
     * Maps each address to a name, and later rows overwrite earlier ones. Rows arrive newest
     * first, so the stored name comes from the oldest message for that address.
     */
    private HashMap<String, String> mapContactInbox;
    
    public InboxContacts(Context _context) {
        context = _context;
        mapContactInbox = new HashMap<String, String>();
    }
    
    /**
     * Scans the whole message list once per address, so the cost is messages times addresses.
     * Addresses whose stored name is null get no Contact.
     */
    public List<Contact> getAllContact(String uri) {
        List<SMS> smsListInbox = getAllSMSData(uri);
        List<Contact> listContact = new ArrayList<Contact>();
        Set<String> setKeys = mapContactInbox.keySet();
        if(setKeys == null || setKeys.isEmpty()) {
            return listContact;
        } 
        
        Iterator<String> keyPhoneIter = setKeys.iterator();
        while(keyPhoneIter.hasNext()) {
            String keyPhone = keyPhoneIter.next();
            String fullname = mapContactInbox.get(keyPhone);
            List<SMS> subListSMS = new ArrayList<SMS>();
            // Walks the newest-first list backwards, so each contact's messages end up oldest
            // first: [m3, m2, m1] becomes [m1, m2, m3].
            for(int i = smsListInbox.size(); i > 0; i--) {
                SMS smsObj  = smsListInbox.get(i-1);
                if(smsObj.getAddress() != null && smsObj.getAddress().equals(keyPhone)) {
                    subListSMS.add(smsObj);
                }
            }
            if(fullname != null) {
                Contact contact = new Contact(fullname, keyPhone, subListSMS, true);
                // Inserting at the front reverses the HashMap's iteration order, and that order is
                // itself unspecified.
                listContact.add(0, contact);
               
            }
        } // eof WHILE
        
        return listContact;
    }
    
    private List<SMS> getAllSMSData(String uri){
        Uri SMS_CONTENT_URI   = Uri.parse(uri);
        Cursor cursor         = context.getContentResolver().query(SMS_CONTENT_URI, SMS.PROJECTIONS, null, null, "date DESC");
        // Cleared before extraction so that names from an earlier query for another URI do not
        // leak into this grouping.
        mapContactInbox.clear();
        return extractSMSs(cursor);
    }
    
    private List<SMS> extractSMSs(Cursor cursor) {
        List<SMS> smsListInbox = new ArrayList<SMS>();
        if (cursor.moveToFirst()) {
            do {
                SMS sms = new SMS();
                sms.fromCusor(context, cursor);
                String nameInMap = mapContactInbox.get(sms.getAddress());
                if(nameInMap == null) {
                    mapContactInbox.put(sms.getAddress(), sms.getRecipient());
                }
                mapContactInbox.put(sms.getAddress(), sms.getRecipient());
                smsListInbox.add(sms);
                
            } while (cursor.moveToNext());
        } 
        cursor.close();
        return smsListInbox;
    }
    
    /**
     * A message matches when its upper-cased name contains the whole search text or any of its
     * words split on space, comma or period. For example, "ann lee" matches "LEE, ANN" through its
     * words. isAdded keeps a message from being added twice.
     */
    public List<SMS> searchSMSByName(String nameSearch) {
        ArrayList<SMS> listSMSResult = new ArrayList<SMS>();
        Uri SMS_CONTENT_URI   = Uri.parse(uriStrSMS);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor         = contentResolver.query(SMS_CONTENT_URI, SMS.PROJECTIONS, null, null, "date DESC");
        String nameUpperCase = nameSearch.toUpperCase();
        
        if (cursor.moveToFirst()) {
            do {
                SMS sms = new SMS();
                sms.fromCusor(context, cursor);
                String fullnameUPERCASE = sms.getRecipient().toUpperCase();
                boolean isAdded = false;
                if (fullnameUPERCASE.contains(nameUpperCase)) {
                    listSMSResult.add(sms);
                    isAdded = true;
                }
                StringTokenizer tokens = new StringTokenizer(nameUpperCase, " ,.");
                while(tokens.hasMoreTokens()) {
                    String tokenX = tokens.nextToken();
                    if(fullnameUPERCASE.contains(tokenX) && !isAdded) {
                        listSMSResult.add(sms);
                        isAdded = true;
                    }
                }
            } while (cursor.moveToNext());
        } 
        cursor.close();
        return listSMSResult;
    }
    
    /**
     * Joins one "body LIKE ?" per word plus one for the whole text with OR. For example, "hi
     * there" gives three placeholders with %hi%, %there% and %hi there%. Text with no words leaves
     * a single %text% argument, and an empty string matches any body through %%. An underscore in
     * the text still acts as a LIKE wildcard.
     */
    public List<SMS> searchContent(String uri, String searchStr) {
        List<SMS> smsListInbox = new ArrayList<SMS>();
        Uri SMS_CONTENT_URI   = Uri.parse(uri);
       
        StringTokenizer tokenSearch = new StringTokenizer(searchStr,",.;:\"&%$#@!+-*/ ");
        int numberToken = tokenSearch.countTokens();
        // The extra last slot holds the whole search string.
        String[] args = new String[numberToken+1];
        String contentGlob = "";
        int i = 0;
        while(tokenSearch.hasMoreTokens()) {
            contentGlob +="body LIKE ?";
            String token = tokenSearch.nextToken();
            args[i] = "%" + token + "%";
            i++;
            contentGlob += " OR ";
        }
        contentGlob +="body LIKE ?";
        args[numberToken] = "%"+searchStr+"%";
        Cursor cursor         = context.getContentResolver().query(SMS_CONTENT_URI, SMS.PROJECTIONS, contentGlob, args, "date DESC");
                Log.i(getClass().getSimpleName(), "SEARCH CONTENT ...");
        if (cursor.moveToFirst()) {
            do {
                SMS sms = new SMS();
                Log.i(getClass().getSimpleName(), "CALLED SEARCH CURSOR");
                sms.fromCusor(context, cursor);
                
                Log.i(getClass().getSimpleName(), "END CALLED: sms="+sms.toString());
                smsListInbox.add(sms);
               
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return smsListInbox;
    }
    
    /**
     * Returns the SIM's line-1 number, which can be null or empty when the carrier does not store
     * it, and which requires phone-state permission.
     */
    public static String getUserPhone() {
        TelephonyManager manager = (TelephonyManager) SMSExportApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getLine1Number();
    }
}
