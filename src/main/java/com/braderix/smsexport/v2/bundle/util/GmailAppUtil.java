/*
 * Sends one file through whatever app the user picks from the system chooser. It fills an
 * ACTION_SEND intent with the attachment, a single recipient, a subject and a body. The Context
 * given to the constructor starts the chooser, and the MIME type is taken from the file's
 * extension.
 */
package com.braderix.smsexport.v2.bundle.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class GmailAppUtil {
    /**
     * Must be able to start activities; outside an Activity, Android requires
     * FLAG_ACTIVITY_NEW_TASK, which this class does not set.
     */
    private Context context;
    
    public GmailAppUtil(Context context) {
        this.context = context;
    }
    
    public void sendingASingleFile(String emailTo,
            String subject,String bodyContent, File attachmentFile) {
        Intent theGmailAppIntent = new Intent(android.content.Intent.ACTION_SEND);
        
        theGmailAppIntent.setType(getMIMEType(attachmentFile));
        theGmailAppIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(attachmentFile));
        // EXTRA_EMAIL expects a String array even for a single address.
        String[] em = { emailTo };
        theGmailAppIntent.putExtra(android.content.Intent.EXTRA_EMAIL, em);
        theGmailAppIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        theGmailAppIntent.putExtra(Intent.EXTRA_TEXT, bodyContent);
       
        // If no activity can be started, the exception reaches the caller, which reports the mail
        // as not sent.
        context.startActivity(Intent.createChooser(theGmailAppIntent, "Select Gmail App if having issue with attachment"));
    }

    private String getMIMEType(File f) {
           String type = "";
           String end=f.getName().substring(f.getName().lastIndexOf(".")+1,f.getName().length()).toLowerCase();
           if(end.equals("mp3")||end.equals("aac")||
                   end.equals("amr")||end.equals("mpeg")||end.equals("mp4")){
               type = "audio";
           }else if(end.equals("jpg")||end.equals("gif")||
                   end.equals("png")||end.equals("jpeg")){
               type = "image";
           }else{
               return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
           }
           type+="/*";
           return type;
       }
}
