package unnamed;

public class Hitbox
{
    boolean dirty;
    int frame;
    public boolean active;
    public int speed;
    public int delay;

    public Hitbox(Intro c) {
        dirty = false;
        frame = 0;
        speed = 1;
        delay = 0;
        active = true;
    }

    public Hitbox() { }

    public static boolean containsPoint(Vector2 v, Rect bounds) {
        if (v.x >= bounds.x && v.x < bounds.x + bounds.width && v.y >= bounds.y && v.y < bounds.y + bounds.height) {
            return true;
        }
        return false;
    }
}
