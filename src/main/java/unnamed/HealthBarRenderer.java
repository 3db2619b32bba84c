/*
 * Draws a vertical scroll indicator: a 2-pixel black track, then a thumb built from a top cap
 * (frame 7), repeated middle pieces (frame 8) and a bottom cap (frame 9) of the shared GUI sprite.
 */
package unnamed;

public final class HealthBarRenderer
{
  /**
   * Bounds of frame 8, looked up once and then reused by both methods.
   */
  private static Rect segmentBounds = null;
  
  public static final int getBarWidth()
  {
    if (segmentBounds == null) {
      segmentBounds = Game.guiImages.getFrameBounds(8);
    }
    return segmentBounds.width;
  }
  
  public static void drawBar(ClipGraphics graphics, int x, int y, int contentHeight, int height, int scrollPercent)
  {
    if (segmentBounds == null) {
      segmentBounds = Game.guiImages.getFrameBounds(8);
    }
    int barW = segmentBounds.width;
    int topSize = segmentBounds.height;
    int mid = segmentBounds.height;
    int bottomSize = segmentBounds.height;
    
    Sprite sprite = Game.guiImages;
    sprite.transform = 0;
    sprite.position.x = x;
    graphics.setColor(0);
    graphics.fillRectangle(sprite.position.x + (barW >> 1) - 1, y, 2, height);
    
    // Thumb length follows the visible share: height 200 over content 400 is 50%, so 100 pixels;
    // it never drops below three segments.
    int thumbHeight = height * (height * 100 / contentHeight) / 100;
    int minHeight = topSize + mid + bottomSize;
    if (thumbHeight < minHeight) {
      thumbHeight = minHeight;
    }
    // scrollPercent from 0 to 100 slides the thumb: at 50 it gives (200 - 100) * 50 / 100 = 50.
    int thumbTop = (height - thumbHeight) * scrollPercent / 100;
    
    sprite.frame = 7;
    sprite.position.y = (y + thumbTop);
    sprite.draw(graphics);
    
    // Rounded up so the middle pieces reach the bottom cap; the extra piece drawn just above the
    // cap fills any gap left over.
    int middleCount = (thumbHeight - minHeight) / mid;
    if ((thumbHeight - minHeight) % mid != 0) {
      middleCount++;
    }
    sprite.frame = 8;
    for (int i = 0; i < middleCount; i++)
    {
      sprite.position.y = (y + thumbTop + topSize + i * mid);
      sprite.draw(graphics);
    }
    sprite.position.y = (y + thumbTop + thumbHeight - bottomSize - mid);
    sprite.draw(graphics);
    
    sprite.frame = 9;
    sprite.position.y = (y + thumbTop + thumbHeight - bottomSize);
    sprite.draw(graphics);
  }
}
