/*
 * A mutable rectangle whose four public fields callers read and write directly.
 */
package unnamed;

/** A rectangle: position and size, four ints. */
public final class Rect
{
  public int x = 0;
  public int y = 0;
  public int width = 0;
  public int height = 0;

  public Rect() {}

  public Rect(int x, int y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public Rect(Rect other)
  {
    set(other);
  }

  /**
   * Copies the four values, so later changes to other do not reach this rectangle.
   */
  public final void set(Rect other)
  {
    x = other.x;
    y = other.y;
    width = other.width;
    height = other.height;
  }
}
