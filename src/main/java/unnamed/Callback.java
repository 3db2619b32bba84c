/*
 * Declares a single hook that receives a source object and an integer event code.
 */
package unnamed;

public interface Callback {
	public void invoke(Object source, int event);
}
