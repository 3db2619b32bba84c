package unnamed;

/** Something drawn once a frame: screens, menus and the game itself. */
public abstract class FrameBase {
  public abstract void apply(ClipGraphics clipGraphics);
}
