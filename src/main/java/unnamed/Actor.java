/*
 * Abstract base holding shared position, timing, hit and sprite state; subclasses implement
 * update, which receives a time delta, and draw.
 */
package unnamed;

public abstract class Actor {

    public Vector2 startPos = new Vector2();
    public Vector2 endPos = new Vector2();
    public long elapsed;
    public int duration;
    public boolean done;
    protected int hitPoints;
    protected boolean impacted;
    protected Sprite flySprite;
    protected Sprite hitSprite;

    public abstract void update(long delta);
    public abstract void draw();

}
