/*
 * Stores unlocked, star, play-count and best-score values, and offers a static point-in-rectangle
 * test.
 */
package unnamed;

public class Hitbox
{
    boolean unlocked;
    int stars;
    public boolean starBonusPending;
    public int plays;
    public int bestScore;

    public Hitbox(Intro c) {
        unlocked = false;
        stars = 0;
        plays = 1;
        bestScore = 0;
        starBonusPending = true;
    }

    public Hitbox() { }

    public static boolean containsPoint(Vector2 v, Rect bounds) {
        // Edges are half-open: an x equal to bounds.x plus width counts as outside.
        if (v.x >= bounds.x && v.x < bounds.x + bounds.width && v.y >= bounds.y && v.y < bounds.y + bounds.height) {
            return true;
        }
        return false;
    }
}
