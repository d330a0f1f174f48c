/*
 * Turns a list of messages into XML, HTML or comma-separated text and writes it to a named file in
 * a given folder. Each export method builds or streams the whole text into a FileOutputStream and
 * returns false instead of throwing when anything fails. All three formats carry the same fields
 * in the same order, numbered from 1, with dates formatted by getDateFormat and the store label
 * taken from SMS.getType. smsFolder shows up only in the HTML title and heading.
 */
package com.braderix.smsexport.v2.bundle.util;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Xml;

import com.braderix.smsexport.v2.bundle.MiscUtils;
import com.braderix.smsexport.v2.bundle.entity.SMS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FileUtil {
	/**
	 * Made anew for each export, so that each carries the time it was made.
	 */
	private static String comment() {
		return "#This file exported by SMSExport. Date:"+ DateFormat.format("dd/MM/yyyy hh:mm:ss aaa", new Date());
	}
	/**
	 * getSMSHTMLString appends this style block after the closing html tag rather than inside
	 * head.
	 */
	private static String css ="<style type=\"text/css\">" +
	 		" body{" +
	 		  " background-color:#fff2f2;"+
	 		  " margin-left:0;"+
	 		  " margin-right:0;"+
	 		  " margin-top:50px;"+
	 		 " margin-bottom:0;"+
	 		 " padding-left:50px;" +
	 		 "}"+
	 		 " .gridtbl {" +
	 		 " font-family: tahoma;"+
	 		 " font-size: 11px;"+
	 		 " border: solid 1px #7f7f7f;"+
	 		 " border-collapse:collapse;"+
	 		 " width:100%;"+
	 		 " color: #333333;" +
	 		 "}"+
	 		 " .fieldsetcss {" +
	 		 " border-collapse:collapse;"+
	 		 " width: 800px;"+
	 		 " background-color:#DDFFCC;"+
	 		" margin-top:50px }"+
	 		" .RowOdd{" +
	 		" background-color: #fff;"+
	 		" border-color:#fff;"+
	 		" font-size: 12px;"+
	 		" border:transparent;border-bottom: solid 1px #BBD9EE;"+
	 		" }" +
	 		" .RowEven{" +
	 		" background-color:#EBF4FA;"+
	 		" border-color:#EBF4FA;"+
	 		" border:transparent;"+
	 		" font-size: 12px;"+
	 		" border-bottom: solid 1px #BBD9EE;"+
	 		"}" +
	 		"  .rownum{"+ 
	 		" font-weight:bold;"+
	 		" font-size: 13px;"+
	 		" } " +
	 		" .grid {"+
	 		" color:#333333;"+
	 		" padding: 4px 10px 4px 10px;"+
	 		" border-bottom: solid 1px #BBD9EE;"+
	 		" }"+
	 		" .top_bg{"+
	 		" background-color:#C2C2C2;"+
	 		" border-color: #989898 ;"+
	 		" border-style: solid solid solid none; "+
	 		" border-width: 1px 1px 1px medium;"+
	 		" color: #000;"+
	 		" font-size: 14px;"+
	 		" padding: 4px 5px 4px 10px;"+
	 		" vertical-align: bottom;"+
	 		" text-align:left;"+
	 		" }</style>";

	/**
	 * Builds the whole XML document in memory. The sms root carries the message count, and each
	 * message element holds no, sender, recipient, address, date, store and content in that order.
	 * Any serializer error is rethrown unchecked, and exportXMLSMS catches it.
	 */
	public static String getSMSXmlString(List<SMS> messages ,String smsFolder)
	{
		XmlSerializer serializer = Xml.newSerializer();
		
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.comment(comment());
			serializer.startTag("", "sms");
			// Example: for three messages the root reads <sms number="3">, and the no elements run
			// 1, 2 and 3.
			serializer.attribute("","number",String.valueOf(messages.size()));
			int i=1;
			for (SMS msg : messages) {  
				serializer.startTag("", "message");
				serializer.startTag("", "no");
				serializer.text(i+ "");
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
				serializer.text(FileUtil.getDateFormat(msg.getSmsdate()));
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
			serializer.endTag("", "sms");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Builds the page as one string: a header row of seven columns, then one table row per message
	 * in list order, numbered from 1.
	 */
	public static String getSMSHTMLString(List<SMS> messages ,String smsFolder)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		buffer.append("<html>");
		buffer.append("<head>");
		buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		String title ="<title>SMSExport - SMS "+smsFolder+"</title>";
		buffer.append(title);
		buffer.append("</head>");
		buffer.append("<body>");
		buffer.append("<div align=\"center\">");

		buffer.append("<fieldset class=\"fieldsetcss\">");
		String header = "<h2>"+smsFolder+" exported by SMSExport</h2>";
		buffer.append(header);
		buffer.append("<table class=\"gridtbl\" border=\"1\" cellpadding=\"0px\" cellspacing=\"0px\">");
		buffer.append("<thead> <tr>");
		buffer.append("<th class=\"top_bg\" scope=\"col\">No</th>");
		buffer.append("<th class=\"top_bg\" scope=\"col\">Sender</th>");
		buffer.append("<th class=\"top_bg\" scope=\"col\">Recipient</th>");
		buffer.append("<th class=\"top_bg\" scope=\"col\">Address</th>");
		buffer.append("<th class=\"top_bg\" scope=\"col\">Date</th>");
		buffer.append("<th class=\"top_bg\" scope=\"col\">Store</th>");
		buffer.append("<th class=\"top_bg\" scope=\"col\">Content</th>");
		buffer.append("</tr></thead>");
		buffer.append("<tbody>");

		int i=1;
		for (SMS msg : messages) {  
			
			// Even row numbers get RowOdd and odd ones get RowEven, so row 1 is light blue
			// (#EBF4FA) and row 2 is white.
			if(i%2==0)
				buffer.append("<tr class=\"RowOdd\">");
			else
				buffer.append("<tr class=\"RowEven\">");
			buffer.append("<td class=\"grid\">"+i+"</td>");
			// message fields are escaped so their text cannot inject markup
			buffer.append("<td class=\"grid\"><span class=\"rownum\">"+TextUtils.htmlEncode(String.valueOf(msg.getSender()))+"</span></td>");
			// String.valueOf turns a null field into the text null before it is escaped.
			buffer.append("<td class=\"grid\"><span class=\"rownum\">"+TextUtils.htmlEncode(String.valueOf(msg.getRecipient()))+"</span></td>");
			buffer.append("<td class=\"grid\">"+TextUtils.htmlEncode(String.valueOf(msg.getAddress()))+"</td>");
			buffer.append("<td class=\"grid\">"+FileUtil.getDateFormat(msg.getSmsdate())+"</td>");
			String box = msg.getType();
			buffer.append("<td class=\"grid\">"+box+"</td>");
			buffer.append("<td class=\"grid\">"+TextUtils.htmlEncode(String.valueOf(msg.getSmscontent()))+"</td>");
			buffer.append("</tr>");
			i++;
		}
		buffer.append("</tbody>");
		buffer.append("</table>");
		buffer.append("</fieldset>");
		buffer.append("</div>");
		buffer.append("</body>");
		buffer.append("</html>");
		buffer.append(css);
		return buffer.toString();
	}
	private static String getDateFormat(Date obj){
		// hh gives a 12-hour clock and aaa adds the AM/PM marker; a null date gives an empty
		// string.
		return obj == null?"":DateFormat.format("dd/MM/yyyy hh:mm:ss aaa", obj).toString();
	}
	/**
	 * A comma-separated field: one that holds a comma, a quote or a line break is quoted, its quotes
	 * doubled; any other is written as it is.
	 */
	static String csvField(Object value) {
		// Example: a,b is written as "a,b", and he said "hi" is written as "he said ""hi""". A
		// null value becomes the text null.
		String text = String.valueOf(value);
		return text.matches("(?s).*[,\"\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
	}
	/**
	 * The folder must already exist, or opening the stream throws and the method returns false. On
	 * any failure, including one from the serializer, the stream is closed quietly and the file
	 * may be left partly written.
	 */
	public static boolean exportXMLSMS(List<SMS> listSMS,String folder,String filename,String smsFolder){
		File fileEmail = new File(folder, filename);
		fileEmail.canWrite();
		fileEmail.canRead();
		boolean success = false;
		FileOutputStream writeStrean = null;
		try {
			writeStrean = new FileOutputStream(fileEmail);
			String xmlStr = FileUtil.getSMSXmlString(listSMS,smsFolder);
			writeStrean.write(xmlStr.getBytes());
			writeStrean.flush();
			if(writeStrean != null) writeStrean.close();
			success = true;
			
		} catch (Exception e) {
			success =false;
			MiscUtils.closeQuietly(writeStrean);
		}
		return success;

	}
	
	/**
	 * Follows the same flow as exportXMLSMS, but with the HTML text and the same failure handling.
	 */
	public static boolean exportHTMLSMS(List<SMS> listSMS,String folder,String filename,String smsFolder){
		File fileEmail = new File(folder, filename);
		fileEmail.canWrite();
		fileEmail.canRead();
		boolean success = false;
		FileOutputStream writeStrean = null;
		try {
			writeStrean = new FileOutputStream(fileEmail);
			String htmlStr = FileUtil.getSMSHTMLString(listSMS,smsFolder);
			writeStrean.write(htmlStr.getBytes());
			writeStrean.flush();
			if(writeStrean != null) writeStrean.close();
			success = true;
			
		} catch (Exception e) {
			success =false;
			MiscUtils.closeQuietly(writeStrean);
		}
		return success;

	}
	/**
	 * Writes a comment line with the export time, then a header line, then one line per message
	 * numbered from 1 in list order.
	 */
	public static boolean exportCSVTXTSMS(List<SMS> listSMS,String folder,String filename,String smsFolder){
		File fileEmail = new File(folder, filename);
		fileEmail.canWrite();
		fileEmail.canRead();
		boolean success = false;
		FileOutputStream writeStrean = null;
		try {
			writeStrean = new FileOutputStream(fileEmail);
			PrintWriter printWriter = new PrintWriter(writeStrean);
			String template = "#Order, Sender , Recipient, Address, Date, Store, Content";
			fileEmail.createNewFile();
			printWriter.println(comment());
			printWriter.println(template);
			for(int i=0; i<listSMS.size();i++){
				SMS _sms = listSMS.get(i);
				String box = _sms.getType();		
				// The content is always quoted, so only its own quotes are doubled.
				String _data = (i+1)+","+csvField(_sms.getSender())+", "+csvField(_sms.getRecipient())+", "+csvField(_sms.getAddress())+", \""+FileUtil.getDateFormat(_sms.getSmsdate())+"\", \""+box+"\", \""+String.valueOf(_sms.getSmscontent()).replace("\"", "\"\"")+"\"";
				// Fields after the first are joined by a comma and a space, so each quoted field
				// starts after a space. Date and store are always quoted, while sender, recipient
				// and address are quoted only when csvField finds a comma, quote or line break.
				printWriter.println(_data);
			}
			
			printWriter.flush();
			writeStrean.flush();
			// Closing the PrintWriter also closes writeStrean, so the second close has no further
			// effect.
			if(printWriter != null) printWriter.close();
			if(writeStrean != null) writeStrean.close();
			success = true;
			
		} catch (Exception e) {
			success =false;
			// The PrintWriter is not closed here, so any text still in its buffer is not written.
			MiscUtils.closeQuietly(writeStrean);
		}
		return success;

	}
}
