/*
 * Stand-in for the Personal Information Management API (JSR-75, javax.microedition.pim), which no
 * registry serves: only the members that Catalog.load calls. Thrown when a PIM list cannot be used.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
	public PIMException() {
	}
}
