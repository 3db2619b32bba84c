/*
 * Stand-in for the device side of the Personal Information Management API (JSR-75): the phone's
 * address book, a small fixed list of contacts kept in memory. PIM.getInstance returns it; it
 * opens the contact list whatever list type and mode are asked for.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

final class AddressBook extends PIM {
	/** Each row: the contact's name, then its phone numbers. */
	private static final String[][] CONTACTS = {
		{ "Alice", "+15555550101" },
		{ "Bob", "+15555550102", "+15555550103" },
	};

	public PIMList openPIMList(int pimListType, int mode) {
		return new Contacts();
	}

	private static final class Contacts implements ContactList {
		public Enumeration items() {
			Vector items = new Vector();
			for (int i = 0; i < CONTACTS.length; i++) {
				items.addElement(new Entry(CONTACTS[i]));
			}
			return items.elements();
		}

		public void close() {
		}
	}

	private static final class Entry implements Contact {
		private final String[] row;

		Entry(String[] row) {
			this.row = row;
		}

		public int countValues(int field) {
			if (field == FORMATTED_NAME) {
				return 1;
			}
			return field == TEL ? row.length - 1 : 0;
		}

		public String getString(int field, int index) {
			return field == FORMATTED_NAME ? row[index] : row[index + 1];
		}
	}
}
