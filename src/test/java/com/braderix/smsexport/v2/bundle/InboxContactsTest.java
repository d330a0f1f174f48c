/*
 * Reads a StandInPhone holding one known contact, Alice, and one unknown number, Bob, through
 * InboxContacts. The tests check grouping by number, word searches over bodies and names, and the
 * sender and recipient fallbacks. Alice has inbox messages at 1000 and 5000 and a sent reply at
 * 3000. Bob has an inbox message at 4000. That fixes every expected order.
 */
package com.braderix.smsexport.v2.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;

import com.braderix.smsexport.v2.bundle.entity.Contact;
import com.braderix.smsexport.v2.bundle.entity.SMS;
import com.braderix.smsexport.v2.bundle.phone.StandInPhone;
import com.braderix.smsexport.v2.bundle.util.InboxContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InboxContactsTest {
	private Activity screen;
	private InboxContacts inbox;

	@Before
	public void setUp() {
		StandInPhone.install();
		StandInPhone.addContact(1, "Alice Martin", "5551234567");
		StandInPhone.addSms("5551234567", 1, 1000, 1, "first from alice");
		StandInPhone.addSms("5551234567", 2, 3000, 0, "reply to alice");
		StandInPhone.addSms("5551234567", 1, 5000, 1, "last from alice");
		StandInPhone.addSms("5559876543", 1, 4000, 0, "Bob: parcel, late");
		screen = Robolectric.setupActivity(Activity.class);
		inbox = new InboxContacts(screen);
	}

	private static List<String> bodies(List<SMS> messages) {
		List<String> bodies = new ArrayList<String>();
		for (SMS sms : messages) {
			bodies.add(sms.getSmscontent());
		}
		return bodies;
	}

	@Test
	public void groupsEachNumbersMessagesOldestFirstUnderItsName() {
		List<Contact> all = inbox.getAllContact(InboxContacts.uriStrSMS);
		assertEquals(2, all.size());
		// The order of the contacts is not asserted, so Alice is found by her formatted number.
		Contact alice = all.get(0).getPhoneNumber().equals("555-123-4567") ? all.get(0) : all.get(1);
		assertEquals("Alice Martin", alice.getContactName());
		// Within a contact, messages run oldest first: 1000, 3000, 5000.
		assertEquals(List.of("first from alice", "reply to alice", "last from alice"), bodies(alice.getListSMS()));

		List<Contact> sent = inbox.getAllContact(InboxContacts.uriStrSent);
		assertEquals(1, sent.size());
		assertEquals(List.of("reply to alice"), bodies(sent.get(0).getListSMS()));
	}

	@Test
	public void searchesTheBodyForAnyWordOrTheWholeQueryNewestFirst() {
		// The sent reply also contains "alice", but an inbox search leaves it out. The results run
		// newest first: 5000 before 1000.
		assertEquals(List.of("last from alice", "first from alice"), bodies(inbox.searchContent(InboxContacts.uriStrInbox, "alice")));
		// Each word matches separately. "late" finds Bob's message at 4000 and "reply" finds the
		// reply at 3000, so Bob's comes first.
		assertEquals(List.of("Bob: parcel, late", "reply to alice"), bodies(inbox.searchContent(InboxContacts.uriStrSMS, "late reply")));
		assertEquals(List.of(), bodies(inbox.searchContent(InboxContacts.uriStrSent, "parcel")));
	}

	@Test
	public void searchesByAnyWordOfTheContactsNameOnceEach() {
		// Both words match Alice's name, yet each of her three messages appears once, newest
		// first.
		assertEquals(List.of("last from alice", "reply to alice", "first from alice"), bodies(inbox.searchSMSByName("martin alice")));
		// A fragment of the number finds Bob's message, even though he has no stored name.
		assertEquals(List.of("Bob: parcel, late"), bodies(inbox.searchSMSByName("9876")));
	}

	@Test
	public void sendersAndRecipientsFallBackToTheNumberOrToMe() {
		// An empty query returns all four messages newest first. Index 0 is Alice's at 5000, 1 is
		// Bob's at 4000, and 2 is the reply at 3000.
		List<SMS> all = inbox.searchContent(InboxContacts.uriStrSMS, "");
		SMS bob = all.get(1);
		SMS sentToAlice = all.get(2);
		// An unknown sender shows as the formatted number, while the recipient shown is the raw
		// number.
		assertEquals("555-987-6543", bob.getSender());
		assertEquals("5559876543", bob.getRecipient());
		assertEquals("Me <555-000-1111>", sentToAlice.getSender());
		assertEquals("Alice Martin", sentToAlice.getRecipient());
		assertEquals("Alice Martin", all.get(0).getSender());
		// Every cursor the screen manages must be closed after the searches.
		for (Cursor cursor : shadowOf(screen).getManagedCursors()) {
			assertTrue(cursor.isClosed());
		}

		SMS draft = new SMS();
		draft.setType(SMS.DRAFT_SMS);
		// A draft with no address has "Unknown (Draft)" as its recipient.
		assertEquals("Unknown (Draft)", draft.getRecipient());
	}
}
