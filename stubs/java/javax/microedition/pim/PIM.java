/*
 * Stand-in for the Personal Information Management API (JSR-75, javax.microedition.pim), which no
 * registry serves: only the members that Catalog.load calls. The entry point; getInstance returns
 * the device side, AddressBook in this folder.
 */
package javax.microedition.pim;

public abstract class PIM {
	public static final int CONTACT_LIST = 1;

	public static final int READ_ONLY = 1;

	public static PIM getInstance() {
		return new AddressBook();
	}

	public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
