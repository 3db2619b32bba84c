package unnamed;

public final class ColorBox extends Widget {
	public ColorBox() {
		super(null);
		super.bounds.height = Game.map.lineSeparatorThickness;
	}

	public final void setMode(int width) {
		super.bounds.width = width;
	}

	protected final void render(ClipGraphics canvas, int offsetX, int offsetY) {
		canvas.setColor(15658734);
		canvas.fillRectangle(super.bounds.x + offsetX, super.bounds.y + offsetY, super.bounds.width, Game.map.lineSeparatorThickness);
	}
}
