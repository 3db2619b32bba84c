package unnamed;

public abstract class FrameTimer extends FrameBase {

  // Current target value.
  public int current = 0;

  // Target value before the latest commit.
  public int previous = 0;

  // Queued target waiting to be applied on the next tick.
  private int pending = 0;

  // True when the current target changed during the latest tick.
  public boolean changed = false;

  // True when a queued target is waiting to be applied.
  private boolean hasPending = false;

  // Set when the screen is done and its caller leaves it; stopTo clears it.
  public boolean done = true;

  protected abstract void update(long elapsedMs);

  // Draws the current state; apply calls it once a frame.
  protected abstract void render(ClipGraphics clipGraphics);

  // Processes one frame tick, applying any queued target before update.
  public final void tick(long elapsedMs) {
    if (this.hasPending) {
      this.hasPending = false;
      this.commit();
    }

    this.update(elapsedMs);
    this.changed = false;
  }

  // Queues a new target for the next tick.
  public final void setTarget(int target) {
    this.pending = target;
    this.hasPending = true;
  }

  private void commit() {
    this.previous = this.current;
    this.current = this.pending;
    this.changed = true;
  }

  // Clears the done flag and applies the target immediately.
  public final void stopTo(int target) {
    this.done = false;
    this.setTarget(target);
    this.hasPending = false;
    this.commit();
  }

  @Override
  public final void apply(ClipGraphics clipGraphics) {
    render(clipGraphics);
  }
}
