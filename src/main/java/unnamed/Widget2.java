/*
 * Base class for drawable panels, whose paint delegates to the subclass paintContent.
 */
package unnamed;

public abstract class Widget2 {
    protected abstract void paintContent(ClipGraphics graphics);

    public void paint(ClipGraphics graphics) {
        this.paintContent(graphics);
    }
}
