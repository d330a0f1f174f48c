/*
 * Holds one scheduled export's settings: a format code, whether the export repeats and is enabled,
 * the file name, the mailbox label, the recipient and a cron expression. The isX methods compare
 * exportedOpt with the four format codes, and HTML is the default format.
 */
package com.braderix.smsexport.v2.bundle.util;

public class ScheduleData {
    public static int HTML = 0;
    public static int XML = 1;
    public static int CSV = 2;
    public static int TXT = 3;
    
    public int exportedOpt = HTML;
    public boolean repeat = true;
    public boolean enable = false;
    public String fileName;
    public String box = "All SMSs";
    public String mailTo;
    public String newCronExp = null;
    
    public ScheduleData() {
        
    }
    
    public boolean isHTML() {
        return exportedOpt == HTML ;
    }
    
    public boolean isXML() {
        return exportedOpt == XML ;
    }
    
    public boolean isCSV() {
        return exportedOpt == CSV ;
    }
    
    public boolean isTXT() {
        return exportedOpt == TXT ;
    }
}
