package unnamed;

/**
 * Interface for options which have an assigned label.
 */
public interface Labeled {
	/**
	 * Gets the current label.
	 */
	public abstract String getLabel();
	
	/**
	 * Sets the current label.
	 */
	public abstract void setLabel(String label);
}
