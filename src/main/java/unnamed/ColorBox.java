/*
 * Draws a separator strip in one fixed colour, as tall as the layout's line separator thickness
 * and as wide as setWidth sets, at the widget bounds plus the render offset.
 */
package unnamed;

public final class ColorBox extends Widget {
	public ColorBox() {
		super(null);
		super.bounds.height = Game.layout.lineSeparatorThickness;
	}

	public final void setWidth(int width) {
		super.bounds.width = width;
	}

	protected final void render(ClipGraphics canvas, int offsetX, int offsetY) {
		canvas.setColor(15658734);
		canvas.fillRectangle(super.bounds.x + offsetX, super.bounds.y + offsetY, super.bounds.width, Game.layout.lineSeparatorThickness);
	}
}
