/*
 * Draws a rectangular frame from four corner sprites joined by filled straight edges. The corner
 * width is read from the sprite sheet once and then cached. The four edge bars are inset by that
 * width so they meet the corners without overlapping them.
 */
package unnamed;

public final class FrameRenderer {
   private static int cornerWidth = -1;

   public static void drawPanelFrame(ClipGraphics g, int style, int x, int y, int width, int height) {
      // The value -1 marks the cache as not yet loaded.
      if(cornerWidth == -1) {
         cornerWidth = Game.guiImages.getFrameBounds(UiIds.cornerFrames[0]).width;
      }

      Sprite sprite = Game.guiImages;
      sprite.frame = UiIds.cornerFrames[0];
      sprite.transform = 0;
      sprite.position.x = x;
      sprite.position.y = y;
      sprite.draw(g);
      sprite.frame = UiIds.edgeFrames[0];
      sprite.position.y = y + height - 1;
      sprite.draw(g);
      sprite.frame = UiIds.cornerFrames[0];
      // The right-hand corners reuse the same frames with transform 2, anchored at x+width-1.
      sprite.transform = 2;
      sprite.position.x = x + width - 1;
      sprite.position.y = y;
      sprite.draw(g);
      sprite.frame = UiIds.edgeFrames[0];
      sprite.position.y = y + height - 1;
      sprite.draw(g);
      g.setColor(UiIds.colors[0]);
      // The edge thickness comes from the shared layout constants, not from the sprite.
      int thickness = Game.layout.selectorThickness;
      g.fillRectangle(x + cornerWidth, y, width - (cornerWidth << 1), thickness);
      g.fillRectangle(x + width - thickness, y + cornerWidth, thickness, height - (cornerWidth << 1));
      g.fillRectangle(x + cornerWidth, y + height - thickness, width - (cornerWidth << 1), thickness);
      g.fillRectangle(x, y + cornerWidth, thickness, height - (cornerWidth << 1));
   }
}
