/*
 * Stand-in for the Personal Information Management API (JSR-75, javax.microedition.pim), which no
 * registry serves: only the members that Catalog.load calls. A list of PIM items.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
