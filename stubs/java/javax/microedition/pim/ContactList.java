/*
 * Stand-in for the Personal Information Management API (JSR-75, javax.microedition.pim), which no
 * registry serves: only the members that Catalog.load calls. The list of contacts.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
