package unnamed;

public abstract class Widget {
	public int layer = 4;
	public Rect bounds = new Rect();
	public boolean visible = false;
	public boolean active = false;
	public boolean focused = false;
 	public TextLayout font = null;

	public Widget(TextLayout font) {
		this.font = font;
	}

	public abstract void setMode(int mode);

	public void onShow() {
	}

	public void onHide() {
	}

	public int getTop() {
		return this.bounds.y;
	}

	public int getBottom() {
		return this.bounds.y + this.bounds.height;
	}

	public boolean isPressed() {
		return false;
	}

	public boolean isHovered() {
		return false;
	}

	public void onPress(Callback callback, int touchX, int touchY) {
	}

	public void onEnter(Callback callback) {
	}

	public void onTick(Callback callback, long elapsedMs) {
	}

	protected final boolean hitTest(TouchState input, int inputX, int inputY) {
		return input.active && input.start.x - inputX >= this.bounds.x && input.start.x - inputX <= this.bounds.x + this.bounds.width
				&& input.start.y - inputY >= this.bounds.y && input.start.y - inputY <= this.bounds.y + this.bounds.height;
	}

	final void renderAt(ClipGraphics g, int xOffset, int yOffset) {
	 render(g, xOffset, yOffset);
	}
	protected abstract void render(ClipGraphics screenProvider, int posX, int posY);
	void renderOverlay(ClipGraphics screenProvider, int posX, int posY) {
	}
}
