/*
 * Holds a mutable integer 2D pair; set, add and setZero change it in place, and toString prints it
 * as (x, y).
 */
package unnamed;

public final class Vector2
{
  public static final Vector2 ZERO = new Vector2(0, 0);
  public int x = 0;
  public int y = 0;
  
  public Vector2() {}
  
  public Vector2(int x, int y)
  {
    this.x = x;
    this.y = y;
  }
  
  public Vector2(Vector2 other)
  {
    x = other.x;
    y = other.y;
  }
  
  public final void set(Vector2 other)
  {
    x = other.x;
    y = other.y;
  }
  
  public final void add(Vector2 other)
  {
    x += other.x;
    y += other.y;
  }
  
  public final long lengthSquared()
  {
    // The squares are summed in int arithmetic before widening to long.
    return x * x + y * y;
  }
  
  public final void setZero()
  {
    x = 0;
    y = 0;
  }
  
  public final String toString()
  {
    return new StringBuffer().append("(").append(x).append(", ").append(y).append(")").toString();
  }
}
