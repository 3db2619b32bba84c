/*
 * A sprite button for a tap that starts inside its box: it shows the pressed frame and plays a
 * click if sound is on and not muted. Once DELAY units of update time have accumulated, it calls
 * the callback with its action id.
 */
package unnamed;

public final class TimedItem extends Widget2 {
  private static final int DELAY = 150;

  private Sprite sprite = null;
  private int frameIndex = 0;
  private Callback callback = null;
  private int actionId = -1;

  public Rect box = null;
  private boolean pressed = false;

  private long elapsed = 0;

  public TimedItem(Sprite sprite, int frameIndex, Callback callback, int actionId) {
    this.sprite = sprite;
    this.frameIndex = frameIndex;
    this.callback = callback;
    this.actionId = actionId;

    // The box comes from the frame's bounds and serves both for hit tests and as the draw
    // position.
    this.box = sprite.getFrameBounds(frameIndex);
  }

  public final void setPosition(int x, int y) {
    this.box.x = x;
    this.box.y = y;
  }

  public final void update(long delta) {
    if (pressed) {
      elapsed += delta;
      if (elapsed >= DELAY) {
        pressed = false;
        elapsed = 0;

        callback.invoke(this, actionId);
      }
    }
    else if (
      Config.pointerEvents &&
      InputState.tapSamples.active &&
      Hitbox.containsPoint(InputState.tapSamples.start, this.box)
    ) {
      if (!pressed) {
        pressed = true;
        if (Config.soundOn && !Config.soundMuted) {
          SoundPlayer.request(Resources.soundClick, 1);
        }
      }
      // Clear the tap samples so the same tap does not press the item again.
      InputState.tapSamples.reset();
    }
  }

  public final void paintContent(ClipGraphics g) {
    sprite.frame = frameIndex;
    sprite.transform = 0;
    sprite.position.x = this.box.x;
    sprite.position.y = this.box.y;

    // While pressed, the frame after frameIndex gives the pressed look.
    if (pressed) sprite.frame = frameIndex + 1;

    sprite.draw(g);
  }
}
