/*
 * Serves as the base for laid-out UI items: each has bounds, layout flags, focus flags and an
 * optional key hint. Subclasses must supply setWidth and render; stepping, tap, key, tick and
 * overlay hooks do nothing unless overridden. Callers draw through renderAt with an origin offset.
 */
package unnamed;

public abstract class Widget {
	public int layoutFlags = 4;
	public Rect bounds = new Rect();
	public boolean selectable = false;
	public boolean innerNavigation = false;
	public boolean inView = false;
 	public TextLayout keyHint = null;

	public Widget(TextLayout keyHint) {
		this.keyHint = keyHint;
	}

	public abstract void setWidth(int width);

	public void stepUp() {
	}

	public void stepDown() {
	}

	public int getTop() {
		return this.bounds.y;
	}

	public int getBottom() {
		return this.bounds.y + this.bounds.height;
	}

	public boolean canStepUp() {
		return false;
	}

	public boolean canStepDown() {
		return false;
	}

	public void handleTap(Callback callback, int originX, int originY) {
	}

	public void handleKeys(Callback callback) {
	}

	public void onTick(Callback callback, long elapsedMs) {
	}

	/**
	 * Converts the tap start to widget coordinates by subtracting the origin and tests the bounds
	 * with edges included. Example: bounds x 10, width 20, origin 5 accepts taps from x 15 to 35.
	 * An inactive sample never hits.
	 */
	protected final boolean hitTest(TouchState samples, int originX, int originY) {
		return samples.active && samples.start.x - originX >= this.bounds.x && samples.start.x - originX <= this.bounds.x + this.bounds.width
				&& samples.start.y - originY >= this.bounds.y && samples.start.y - originY <= this.bounds.y + this.bounds.height;
	}

	final void renderAt(ClipGraphics g, int originX, int originY) {
	 render(g, originX, originY);
	}
	protected abstract void render(ClipGraphics g, int originX, int originY);
	void renderOverlay(ClipGraphics g, int originX, int originY) {
	}
}
