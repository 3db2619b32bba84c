/*
 * Stand-in for the Personal Information Management API (JSR-75, javax.microedition.pim), which no
 * registry serves: only the members that Catalog.load calls. One contact: its name and its phone
 * numbers.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
	int FORMATTED_NAME = 105;

	int TEL = 115;
}
