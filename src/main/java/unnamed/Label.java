/*
 * Shows text from a TextLayout, sizing its bounds to the wrapped text and drawing it relative to
 * the origin its container passes in.
 */
package unnamed;

/**
 * Simple text {@link Widget} implementation.
 * <p>
 * This widget does not handle interaction and exists primarily
 * for displaying runtime-provided text inside layouts.
 */
public final class Label extends Widget {

	/** Backing text renderer */
	private TextLayout textSource = null;

	/** Text alignment mode */
	private int alignment = 0;

	/**
	 * Creates a new label instance.
	 *
	 * @param text text source
	 * @param unused not read
	 */
	public Label(TextLayout text, int unused) {
		super(null);
		textSource = text;
		alignment = 0;
	}

	public final void setText(String text) {
		// Changing the text leaves bounds as they were until setWidth runs again.
		textSource.setText(text);
	}

	/**
	 * Sets rendering width and updates widget bounds.
	 *
	 * @param width maximum width
	 */
	public final void setWidth(int width) {
		// Bounds are sized after wrapping, which lets a container's layout see the wrapped width
		// and height.
		textSource.wrap(width);
		super.bounds.width = textSource.getWidth();
		super.bounds.height = textSource.getHeight();
	}

	/**
	 * Renders the label offset by the given position.
	 */
	public final void render(ClipGraphics g, int x, int y) {
		// x and y are the container's origin, and bounds are relative to it.
		textSource.draw(g, super.bounds.x+x, super.bounds.y+y, alignment);
	}

}
