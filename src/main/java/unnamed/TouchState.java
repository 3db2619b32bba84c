/*
 * Holds one touch gesture: whether it is active, its start point and current point.
 */
package unnamed;

public class TouchState {
    public boolean active = false;
    public Vector2 start = new Vector2();
    public Vector2 current = new Vector2();

    public final void reset() {
        active = false;
        start.x = 0;
        start.y = 0;
        current.x = 0;
        current.y = 0;
    }
}
