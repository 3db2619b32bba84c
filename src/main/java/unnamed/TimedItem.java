package unnamed;

public final class TimedItem extends Widget2 {
  private static final int DELAY = 150;

  private Sprite layout = null;
  private int index = 0;
  private Callback callback = null;
  private int frame = -1;

  public Rect box = null;
  private boolean pressed = false;

  private long elapsed = 0;

  public TimedItem(Sprite layout, int index, Callback callback, int frame) {
    this.layout = layout;
    this.index = index;
    this.callback = callback;
    this.frame = frame;

    this.box = layout.getFrameBounds(index);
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

        callback.invoke(this, frame);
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
      InputState.tapSamples.reset();
    }
  }

  public final void paintContent(ClipGraphics g) {
    layout.frame = index;
    layout.transform = 0;
    layout.position.x = this.box.x;
    layout.position.y = this.box.y;

    if (pressed) layout.frame = index + 1;

    layout.draw(g);
  }
}
