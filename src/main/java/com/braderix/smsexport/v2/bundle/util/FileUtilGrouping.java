/*
 * Builds SMS exports grouped by contact as XML, HTML or comma-separated text, and writes them to a
 * file. Each export method opens a FileOutputStream on folder/filename, which creates or truncates
 * the file, then builds the whole document in memory and writes it in one call. In the XML and
 * HTML output one counter runs across all contacts. In the text output the numbering restarts for
 * each contact. The export methods return false instead of throwing on failure, and close the
 * stream quietly in that case.
 */
package com.braderix.smsexport.v2.bundle.util;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Xml;

import com.braderix.smsexport.v2.bundle.MiscUtils;
import com.braderix.smsexport.v2.bundle.entity.Contact;
import com.braderix.smsexport.v2.bundle.entity.SMS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FileUtilGrouping {
    /**
     * Made anew for each export, so that each carries the time of its own export.
     */
    private static String comment() {
        // The text starts with '#', so the CSV/TXT export can write it as its first line and mark
        // it as a comment.
        return "#This file exported by SMSExport. Date:"  + DateFormat.format("dd/MM/yyyy hh:mm:ss aaa", new Date());
    }
    /**
     * Inline stylesheet that getSMSHTMLString appends at the end of its output; its class names
     * (gridtbl, fieldsetcss, RowOdd, RowEven, rownum, grid, top_bg) must match the markup built
     * there.
     */
    private static String css = "<style type=\"text/css\"> body{ background-color:#fff2f2; margin-left:0; margin-right:0; margin-top:50px; margin-bottom:0; padding-left:50px;} .gridtbl { font-family: tahoma; font-size: 11px; border: solid 1px #7f7f7f; border-collapse:collapse; width:100%; color: #333333;} .fieldsetcss { border-collapse:collapse; width: 800px; background-color:#DDFFCC; margin-top:50px } .RowOdd{ background-color: #fff; border-color:#fff; font-size: 12px; border:transparent;border-bottom: solid 1px #BBD9EE; } .RowEven{ background-color:#EBF4FA; border-color:#EBF4FA; border:transparent; font-size: 12px; border-bottom: solid 1px #BBD9EE;}  .rownum{ font-weight:bold; font-size: 13px; }  .grid { color:#333333; padding: 4px 10px 4px 10px; border-bottom: solid 1px #BBD9EE; } .top_bg{ background-color:#C2C2C2; border-color: #989898 ; border-style: solid solid solid none;  border-width: 1px 1px 1px medium; color: #000; font-size: 14px; padding: 4px 5px 4px 10px; vertical-align: bottom; text-align:left; }</style>";

    /**
     * Produces an sms root element holding one messages element per contact, each holding one
     * message element per SMS with no, sender, recipient, address, date, store and content
     * children.
     */
    public static String getSMSXmlString(List<Contact> contacts, String smsFolder) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try{
            serializer.setOutput(writer);
            // The second argument makes the declaration standalone, and the encoding named here
            // only labels the text; the bytes are produced later by the caller.
            serializer.startDocument("UTF-8", true);
            serializer.comment(comment());
            serializer.startTag("", "sms");

            // Counts contacts, not messages: three contacts holding ten messages in all give
            // number="3".
            serializer.attribute("", "number", String.valueOf(contacts.size()));
            // Shared by all contacts, so groups of 2 and 3 messages are numbered 1-2 and then 3-5.
            int i = 1;
            for(Contact contact : contacts){
                List<SMS> messages = contact.getListSMS();
                serializer.startTag("", "messages");
                serializer.attribute("", "contact", contact.toString() + " (" + contact.getListSMS().size() + ")");

                for(SMS msg : messages){
                    serializer.startTag("", "message");

                    serializer.startTag("", "no");
                    serializer.text(""+i);
                    serializer.endTag("", "no");

                    serializer.startTag("", "sender");
                    serializer.text(msg.getSender());
                    serializer.endTag("", "sender");

                    serializer.startTag("", "recipient");
                    serializer.text(msg.getRecipient());
                    serializer.endTag("", "recipient");

                    serializer.startTag("", "address");
                    serializer.text(msg.getAddress());
                    serializer.endTag("", "address");

                    serializer.startTag("", "date");
                    // An SMS without a date gets an empty date element, not a missing one.
                    serializer.text(getDateFormat(msg.getSmsdate()));
                    serializer.endTag("", "date");

                    String box = msg.getType();
                    serializer.startTag("", "store");
                    serializer.text(box);
                    serializer.endTag("", "store");

                    serializer.startTag("", "content");
                    serializer.text(msg.getSmscontent());
                    serializer.endTag("", "content");

                    serializer.endTag("", "message");
                    i++;
                }
                serializer.endTag("", "messages");
            }

            serializer.endTag("", "sms");
            serializer.endDocument();
            return writer.toString();
        }catch (Exception e) {
            // Any serializer failure becomes unchecked here; exportXMLSMS catches Exception and
            // turns it into false.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one table with seven columns, where each contact gets a header row spanning the
     * table, followed by one row per message.
     */
    public static String getSMSHTMLString(List<Contact> contacts, String smsFolder) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        buffer.append("<html>");
        buffer.append("<head>");
        buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        // smsFolder is escaped because it is placed in both the title and the h2 heading.
        String title = "<title>SMSExport - SMS " + htmlText(smsFolder) + "</title>";
        buffer.append(title);
        buffer.append("</head>");
        buffer.append("<body>");
        buffer.append("<div align=\"center\">");
        buffer.append("<fieldset class=\"fieldsetcss\">");
        String header = "<h2>" + htmlText(smsFolder) + " exported by SMSExport</h2>";
        buffer.append(header);
        buffer.append("<table class=\"gridtbl\" border=\"1\" cellpadding=\"0px\" cellspacing=\"0px\">");
        buffer.append("<thead> <tr>");
        buffer.append("<th class=\"top_bg\" scope=\"col\">No</th>");
        buffer.append("<th class=\"top_bg\" scope=\"col\">Sender</th>");
        buffer.append("<th class=\"top_bg\" scope=\"col\">Recipient</th>");
        buffer.append("<th class=\"top_bg\" scope=\"col\">Address</th>");
        buffer.append("<th class=\"top_bg\" scope=\"col\">Sent Date</th>");
        buffer.append("<th class=\"top_bg\" scope=\"col\">Store</th>");
        buffer.append("<th class=\"top_bg\" scope=\"col\">Content</th>");
        buffer.append("</tr></thead>");
        buffer.append("<tbody>");

        int i = 1;
        for(Contact contact : contacts){
            List<SMS> messages = contact.getListSMS();
            buffer.append("<tr class=\"RowOdd\">");
            // COLSPAN=7 must match the seven th cells above; change both together.
            buffer.append("<td class=\"grid\" COLSPAN=7>" + htmlText(contact.toString()) + " (" + contact.getListSMS().size() + ")</td>");
            buffer.append("</tr>");
            for(SMS sms : messages){
                // Even numbers get RowOdd and odd numbers get RowEven, and because i runs across
                // contacts the striping continues past each contact's header row, which is always
                // RowOdd.
                if( i % 2 == 0) {
                    buffer.append("<tr class=\"RowOdd\">");
                } else{
                    buffer.append("<tr class=\"RowEven\">");
                }
                buffer.append("<td class=\"grid\">" + i + "</td>");
                buffer.append("<td class=\"grid\"><span class=\"rownum\">" + htmlText(sms.getSender()) + "</span></td>");
                buffer.append("<td class=\"grid\"><span class=\"rownum\">" + htmlText(sms.getRecipient()) + "</span></td>");
                buffer.append("<td class=\"grid\">" + htmlText(sms.getAddress()) + "</td>");
                // Not escaped: getDateFormat produces only digits, separators and the AM/PM
                // marker, or an empty string.
                buffer.append("<td class=\"grid\">" + getDateFormat(sms.getSmsdate()) + "</td>");

                String box = sms.getType();
                buffer.append("<td class=\"grid\">" + htmlText(box) + "</td>");

                buffer.append("<td class=\"grid\">" + htmlText(sms.getSmscontent()) + "</td>");
                buffer.append("</tr>");
                i++;
            }
        }

        buffer.append("</tbody>");
        buffer.append("</table>");
        buffer.append("</fieldset>");
        buffer.append("</div>");
        buffer.append("</body>");
        buffer.append("</html>");
        // Added after the closing html tag, so the styles sit at the very end of the string.
        buffer.append(css);
        return buffer.toString();
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a missing sender appears
     * as null; "a<b" becomes "a&lt;b".
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String getDateFormat(Date obj) {
        // hh is the 12-hour clock and aaa adds the AM/PM marker, so 14:05:09 appears as 02:05:09
        // followed by PM.
        return (obj == null) ? "" : DateFormat.format("dd/MM/yyyy hh:mm:ss aaa", obj).toString();
    }

    /**
     * Returns true only when building, writing and closing all succeed; because the stream opens
     * before the XML is built, a failure can leave an empty or partial file behind.
     */
    public static boolean exportXMLSMS(List<Contact> listSMS, String folder, String filename, String smsFolder){
        File fileEmail = new File(folder, filename);
        fileEmail.canWrite();
        fileEmail.canRead();
        FileOutputStream writeStrean = null;
        boolean success = false;
        try {
            writeStrean = new FileOutputStream(fileEmail);
            String xmlStr = getSMSXmlString(listSMS, smsFolder);
            // String.getBytes uses the platform default charset, which is UTF-8 on Android and
            // matches the declaration.
            writeStrean.write(xmlStr.getBytes());
            writeStrean.flush();
            if(writeStrean != null) {
                writeStrean.close();
            }
            success = true;
        } catch (Exception e) {
            // Releases the stream opened before the failure; success stays false.
            MiscUtils.closeQuietly(writeStrean);
        }
        return success;
    }

    /**
     * Same flow as exportXMLSMS, with getSMSHTMLString as the content.
     */
    public static boolean exportHTMLSMS(List<Contact> listSMS, String folder, String filename, String smsFolder){
        File fileEmail = new File(folder, filename);
        fileEmail.canWrite();
        fileEmail.canRead();
        FileOutputStream writeStrean = null;
        boolean success = false;
        try {
            writeStrean = new FileOutputStream(fileEmail);
            String htmlStr = getSMSHTMLString(listSMS, smsFolder);
            writeStrean.write(htmlStr.getBytes());
            writeStrean.flush();
            if(writeStrean != null) {
                writeStrean.close();
            }
            success = true;
        } catch (Exception e) {
            MiscUtils.closeQuietly(writeStrean);
        }
        return success;
    }

    /**
     * Writes the header comment, and then for each contact a "# Start: name (count) #" line, the
     * contact name, one line per message and a "# End: name #" line. The same text serves both the
     * CSV and the TXT format.
     */
    public static boolean exportCSVTXTSMS(List<Contact> contacts, String folder, String filename, String smsFolder) {
        File fileEmail = new File(folder, filename);
        fileEmail.canWrite();
        fileEmail.canRead();
        FileOutputStream writeStrean = null;
        PrintWriter printWriter = null;
        try {
            writeStrean = new FileOutputStream(fileEmail);
            // PrintWriter methods report write errors through checkError instead of exceptions, so
            // the catch below sees failures from opening the file or from the entity getters.
            printWriter = new PrintWriter(writeStrean);
            fileEmail.createNewFile();
            printWriter.println(comment());
            for(Contact contact:contacts) {
                printWriter.println("# Start: " + contact.toString() + " (" + contact.getListSMS().size() + ") #");
                printWriter.println(contact.toString());
                List<SMS> listSMS = contact.getListSMS();

                // Numbering is per contact and starts at 1 for each group, unlike the running
                // counter in the XML and HTML exports.
                for (int i = 0; i < listSMS.size(); i++) {
                    SMS _sms = listSMS.get(i);
                    String box = _sms.getType();
                    // Date, type and content are always quoted, the others when they hold a comma, a
                    // quote or a line break. A line looks like: 1,sender, recipient, address, "date",
                    // "type", "content".
                    String _data = (i + 1) + ","+FileUtil.csvField(_sms.getSender())+", "+FileUtil.csvField(_sms.getRecipient())+", "+
                            FileUtil.csvField(_sms.getAddress()) + ", \"" + getDateFormat(_sms.getSmsdate()) + "\", \"" + box + "\", \"" + String.valueOf(_sms.getSmscontent()).replace("\"", "\"\"") + "\"";
                    // Quotes inside the content are doubled, so say "hi" is written as "say
                    // ""hi"""; a null content is written as the text null.
                    printWriter.println(_data);

                }
                printWriter.println("# End: " + contact.toString() + " #");
            }
            printWriter.flush();
            writeStrean.flush();
            if(printWriter != null) {
                printWriter.close();
            }
            if(writeStrean != null) {
                writeStrean.close();
            }

        } catch (Exception e) {
            MiscUtils.closeQuietly(writeStrean);
            return false;
        }
        return true;
    }

}
