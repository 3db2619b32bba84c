/*
 * Stand-in for the Personal Information Management API (JSR-75, javax.microedition.pim), which no
 * registry serves: only the members that Catalog.load calls. One item of a PIM list: fields with
 * indexed values.
 */
package javax.microedition.pim;

public interface PIMItem {
	int countValues(int field);

	String getString(int field, int index);
}
