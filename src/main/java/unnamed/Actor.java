package unnamed;

public abstract class Actor {

    public Vector2 bounds = new Vector2();
    public Vector2 previousBounds = new Vector2();
    public long timeLeft;
    public int frame;
    public boolean active;
    protected int hitPoints;
    protected boolean paused;
    protected Sprite currentTarget;
    protected Sprite nextTarget;

    public abstract void update(long delta);
    public abstract void reset();

}
