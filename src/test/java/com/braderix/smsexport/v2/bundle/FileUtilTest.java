/*
 * Checks the files written by FileUtil, one row per message, and FileUtilGrouping, blocks per
 * contact, in CSV/TXT, XML and HTML form. The fixture messages carry XML-special characters,
 * double quotes and a comma, which exercise each format's escaping. Each test reads the files back
 * from a temporary folder. Sender and recipient fall back to "Me <555-000-1111>", the number
 * StandInPhone gives the phone.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braderix.smsexport.v2.bundle.entity.Contact;
import com.braderix.smsexport.v2.bundle.entity.SMS;
import com.braderix.smsexport.v2.bundle.phone.StandInPhone;
import com.braderix.smsexport.v2.bundle.util.FileUtil;
import com.braderix.smsexport.v2.bundle.util.FileUtilGrouping;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** The four export formats, per message (search) and grouped by contact. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private SMS fromAlice;
	private SMS toAlice;
	private SMS fromBob;

	/**
	 * Every message is dated at the epoch, so all rows share one date string, built by date()
	 * below.
	 */
	private static SMS sms(String address, int type, String person, String body) {
		SMS sms = new SMS();
		sms.setAddress(address);
		sms.setType(type);
		sms.setPerson(person);
		sms.setSmsdate(new Date(0));
		sms.setSmscontent(body);
		return sms;
	}

	@Before
	public void setUp() {
		StandInPhone.install();
		fromAlice = sms("5551234567", SMS.INBOX_SMS, "Alice", "see <you> & co");
		// The sent message has no person set, so its sender becomes "Me" and its recipient the
		// formatted number.
		toAlice = sms("5551234567", SMS.SENT_SMS, null, "say \"ok\", then go");
		fromBob = sms("5559876543", SMS.INBOX_SMS, "Stone, Bob", "hi");
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
	}

	@Test
	public void messagesExportAsNumberedCsvXmlAndEscapedHtml() throws Exception {
		List<SMS> messages = List.of(fromAlice, toAlice);
		String where = folder.getRoot().getPath();
		assertTrue(FileUtil.exportCSVTXTSMS(messages, where, "m.csv", "Inbox"));
		String[] csv = read("m.csv").split("\n");
		assertTrue(csv[0].startsWith("#This file exported by SMSExport."));
		assertEquals("#Order, Sender , Recipient, Address, Date, Store, Content", csv[1]);
		assertEquals("2,Me <555-000-1111>, 555-123-4567, 555-123-4567, \"" + date() + "\", \"SENT BOX\", \"say \"\"ok\"\", then go\"", csv[3]);

		assertTrue(FileUtil.exportXMLSMS(messages, where, "m.xml", "Inbox"));
		String xml = read("m.xml");
		// The number attribute is the message count. The inbox message's recipient "Me <...>"
		// comes out as entities.
		assertTrue(xml, xml.contains("<sms number=\"2\"><message><no>1</no><sender>Alice</sender><recipient>Me &lt;555-000-1111&gt;</recipient>"));
		assertTrue(xml, xml.contains("<content>see &lt;you&gt; &amp; co</content>"));

		assertTrue(FileUtil.exportHTMLSMS(messages, where, "m.html", "Inbox"));
		String html = read("m.html");
		// Row classes alternate, starting with RowEven for message 1.
		assertTrue(html, html.contains("<tr class=\"RowEven\"><td class=\"grid\">1</td>"));
		assertTrue(html, html.contains("<tr class=\"RowOdd\"><td class=\"grid\">2</td>"));
		assertTrue(html, html.contains("see &lt;you&gt; &amp; co"));
	}

	@Test
	public void contactsExportInBlocksWithTheirCounts() throws Exception {
		List<Contact> contacts = List.of(new Contact("Alice", "555-123-4567", List.of(fromAlice, toAlice), true),
				new Contact("Bob", "555-987-6543", List.of(fromBob), true));
		String where = folder.getRoot().getPath();
		assertTrue(FileUtilGrouping.exportCSVTXTSMS(contacts, where, "c.txt", "Inbox"));
		String[] txt = read("c.txt").split("\n");
		assertEquals("# Start: Alice<555-123-4567> (2) #", txt[1]);
		assertEquals("Alice<555-123-4567>", txt[2]);
		assertTrue(txt[4], txt[4].endsWith(", \"say \"\"ok\"\", then go\""));
		assertEquals("# End: Alice<555-123-4567> #", txt[5]);
		assertEquals("# Start: Bob<555-987-6543> (1) #", txt[6]);
		// In the text file Bob's row is numbered 1 again. His sender contains a comma, so it is
		// quoted.
		assertTrue(txt[8], txt[8].startsWith("1,\"Stone, Bob\", Me <555-000-1111>, 555-987-6543,"));

		assertTrue(FileUtilGrouping.exportXMLSMS(contacts, where, "c.xml", "Inbox"));
		String xml = read("c.xml");
		assertTrue(xml, xml.contains("<sms number=\"2\"><messages contact=\"Alice&lt;555-123-4567&gt; (2)\"><message><no>1</no>"));
		// In XML, numbering continues across contacts, so Bob's only message is number 3.
		assertTrue(xml, xml.contains("<messages contact=\"Bob&lt;555-987-6543&gt; (1)\"><message><no>3</no>"));

		assertTrue(FileUtilGrouping.exportHTMLSMS(contacts, where, "c.html", "Inbox"));
		String html = read("c.html");
		assertTrue(html, html.contains("<td class=\"grid\" COLSPAN=7>Bob&lt;555-987-6543&gt; (1)</td></tr><tr class=\"RowEven\"><td class=\"grid\">3</td>"));
		// The seven column headers appear once for the whole file, not once per contact.
		assertEquals(html, 7, html.split("<th ").length - 1);
	}

	private static String date() {
		// This must match the exporters' date pattern for the expected CSV row to compare equal.
		return android.text.format.DateFormat.format("dd/MM/yyyy hh:mm:ss aaa", new Date(0)).toString();
	}
}
