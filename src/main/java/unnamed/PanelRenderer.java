/*
 * Static drawing helpers for the splash screen, a translucent full-screen fade, white tiled
 * panels, and filled boxes with sprite corners. Each helper caches sprite measurements or buffers
 * on first use in static fields. Those caches rely on Game.guiImages or Game.catalog being loaded
 * before the first call. All helpers draw through the shared guiImages sprite, except the splash
 * screen, which uses its own sprite. They overwrite that sprite's frame, transform and position,
 * so callers must set these again before their own draws.
 */
package unnamed;

public final class PanelRenderer {
   private static Rect cornerBounds = null;
   private static int boxCornerWidth = -1;
   private static int highlightInset = -1;
   private static int[] fadePixels = null;
   private static Sprite splashSprite;
   private static Rect splashBounds = new Rect();

   public static final void drawSplashScreen(ClipGraphics g) {
      // The splash sprite is built and placed on the first call. It is centred horizontally and
      // aligned to the bottom of the screen.
      if(splashSprite == null) {
         splashSprite = new Sprite(Game.catalog.splashData, Game.catalog.splashImage);
         splashBounds.set(splashSprite.getFrameBounds(0));
         splashBounds.x = Config.screenRect.width - splashBounds.width >> 1;
         splashBounds.y = Config.screenRect.height - splashBounds.height;
      }

      // The screen is cleared to white (0xFFFFFF) first.
      g.setColor(16777215);
      g.fillRectangle(0, 0, Config.screenRect.width, Config.screenRect.height);
      splashSprite.frame = 0;
      splashSprite.position.x = splashBounds.x;
      splashSprite.position.y = splashBounds.y;
      splashSprite.draw(g);
   }

   public static final void drawFade(ClipGraphics g) {
      int i;
      int j;
      if(fadePixels == null) {
         // The buffer holds one square tile. Every pixel is 0x80000000, which has only the top
         // alpha bit set and RGB zero, and drawPixels is asked to process alpha.
         fadePixels = new int[Game.layout.fadeTileSize * Game.layout.fadeTileSize];

         for(i = Game.layout.fadeTileSize * Game.layout.fadeTileSize; --i >= 0; ) {
            fadePixels[i] = -2147483648;
         }
      }

      if(Config.softRotate90) {
         // rotated screen: rows and columns swap axes
         for(i = Config.screenRect.height / Game.layout.fadeTileSize + 3; --i >= 0; ) {
            for(j = Config.screenRect.width / Game.layout.fadeTileSize + 1; --j >= 0; ) {
               g.drawPixels(fadePixels, 0, Game.layout.fadeTileSize, i * Game.layout.fadeTileSize, j * Game.layout.fadeTileSize, Game.layout.fadeTileSize, Game.layout.fadeTileSize, true);
            }
         }
      } else {
         // The +1 covers a partial tile at the right and bottom edges. A 320 px height with 16 px
         // tiles gives 21 rows.
         for(i = Config.screenRect.height / Game.layout.fadeTileSize + 1; --i >= 0; ) {
            for(j = Config.screenRect.width / Game.layout.fadeTileSize + 1; --j >= 0; ) {
               g.drawPixels(fadePixels, 0, Game.layout.fadeTileSize, j * Game.layout.fadeTileSize, i * Game.layout.fadeTileSize, Game.layout.fadeTileSize, Game.layout.fadeTileSize, true);
            }
         }
      }

   }

   public static final void drawPanel(ClipGraphics g, Rect bounds) {
      Sprite sprite = Game.guiImages;
      if(cornerBounds == null) {
         cornerBounds = sprite.getFrameBounds(22);
      }

      int size = cornerBounds.width;
      // These tile counts work as in Button.render. The width of corner frame 22 serves as the
      // tile size in both directions. For a 100-wide panel with size 8: (100-16)/8+1 = 11 columns.
      int columns = (bounds.width - (size << 1)) / size + 1;
      int rows = (bounds.height - (size << 1)) / size + 1;
      sprite.frame = 22;
      sprite.transform = 0;
      sprite.position.x = bounds.x;
      sprite.position.y = bounds.y;
      sprite.draw(g);
      sprite.transform = 2;
      sprite.position.x = bounds.x + bounds.width - 1;
      sprite.draw(g);
      // The bottom corners use frame 24, placed size pixels above the bottom edge. The right-hand
      // pieces are drawn with transform 2 at x+width-1.
      sprite.frame = 24;
      sprite.transform = 0;
      sprite.position.x = bounds.x;
      sprite.position.y = bounds.y + bounds.height - size;
      sprite.draw(g);
      sprite.transform = 2;
      sprite.position.x = bounds.x + bounds.width - 1;
      sprite.draw(g);
      sprite.transform = 0;
      sprite.position.x = bounds.x + size;

      int k;
      // Each step draws one top tile (frame 25) and one bottom tile (frame 26) side by side, then
      // moves right by one tile.
      for(k = 0; k < columns - 1; ++k) {
         sprite.frame = 25;
         sprite.position.y = bounds.y;
         sprite.draw(g);
         sprite.frame = 26;
         sprite.position.y = bounds.y + bounds.height - size;
         sprite.draw(g);
         sprite.position.x += size;
      }

      sprite.frame = 25;
      sprite.position.y = bounds.y;
      // A last pair of tiles is pinned to end one tile before the right edge, covering the
      // remainder. In the 100-wide example it sits at x+84.
      sprite.position.x = bounds.x + bounds.width - (size << 1);
      sprite.draw(g);
      sprite.frame = 26;
      sprite.position.y = bounds.y + bounds.height - size;
      sprite.draw(g);
      sprite.frame = 23;
      sprite.position.y = bounds.y + size;

      // The sides repeat frame 23 down both edges. A final tile at height-2*size closes any
      // remainder.
      for(k = 0; k < rows - 1; ++k) {
         sprite.transform = 0;
         sprite.position.x = bounds.x;
         sprite.draw(g);
         sprite.transform = 2;
         sprite.position.x = bounds.x + bounds.width - 1;
         sprite.draw(g);
         sprite.position.y += size;
      }

      sprite.transform = 0;
      sprite.position.x = bounds.x;
      sprite.position.y = bounds.y + bounds.height - (size << 1);
      sprite.draw(g);
      sprite.transform = 2;
      sprite.position.x = bounds.x + bounds.width - 1;
      sprite.draw(g);
      g.setColor(16777215);
      // The interior inside the tile border is filled white.
      g.fillRectangle(bounds.x + size, bounds.y + size, bounds.width - (size << 1), bounds.height - (size << 1));
   }

   /**
    * This lazy cache of frame 27's width is shared with drawBorderBox and drawHighlightBox. Any of
    * the three may fill it first.
    */
   public static int getCornerSize() {
      if(boxCornerWidth == -1) {
         boxCornerWidth = Game.guiImages.getFrameBounds(27).width;
      }

      return boxCornerWidth;
   }

   public static final void drawBorderBox(ClipGraphics g, int x, int y, int width, int height) {
      Sprite sprite = Game.guiImages;
      if(boxCornerWidth == -1) {
         boxCornerWidth = sprite.getFrameBounds(27).width;
      }

      sprite.frame = 27;
      sprite.transform = 0;
      sprite.position.x = x;
      sprite.position.y = y;
      sprite.draw(g);
      sprite.frame = 28;
      // Frame 28 is the lower corner, placed with its anchor on the box's last row.
      sprite.position.y += height - 1;
      sprite.draw(g);
      sprite.frame = 27;
      sprite.transform = 2;
      sprite.position.x = x + width - 1;
      sprite.position.y = y;
      sprite.draw(g);
      sprite.frame = 28;
      sprite.position.y += height - 1;
      sprite.draw(g);
      g.setColor(4671303);
      // Two overlapping fills form a cross shape. Together they cover everything except the four
      // corner squares, which the sprites draw.
      g.fillRectangle(x + boxCornerWidth, y, width - (boxCornerWidth << 1), height);
      g.fillRectangle(x, y + boxCornerWidth, width, height - (boxCornerWidth << 1));
   }

   public static final void drawHighlightBox(ClipGraphics g, int x, int y, int width, int height) {
      if(boxCornerWidth == -1 || highlightInset == -1) {
         boxCornerWidth = Game.guiImages.getFrameBounds(27).width;
         // The vertical overhang is one third of the corner width, so 12 px corners give 4 px. The
         // cache refreshes both values whenever highlightInset is still unset, even if
         // drawBorderBox already filled boxCornerWidth.
         highlightInset = boxCornerWidth / 3;
      }

      Game.guiImages.frame = 27;
      Game.guiImages.transform = 0;
      Game.guiImages.position.x = x;
      // The box extends highlightInset above and below the given rectangle. The corners are drawn
      // in this order: top-left, bottom-left, bottom-right, then top-right, with y moved back up
      // for the last one.
      Game.guiImages.position.y = y - highlightInset;
      Game.guiImages.draw(g);
      Game.guiImages.frame = 28;
      Game.guiImages.position.y += height + (highlightInset << 1);
      Game.guiImages.draw(g);
      Game.guiImages.transform = 2;
      // Unlike drawBorderBox, the right corners anchor at x+width rather than x+width-1. The fills
      // below are widened by 1 to match.
      Game.guiImages.position.x = x + width;
      Game.guiImages.draw(g);
      Game.guiImages.frame = 27;
      Game.guiImages.position.y -= height + (highlightInset << 1);
      Game.guiImages.draw(g);
      g.setColor(4671303);
      g.fillRectangle(x + (boxCornerWidth >> 1), y - highlightInset, width - boxCornerWidth, height + (highlightInset << 1) + 1);
      g.fillRectangle(x, y, width + 1, height);
   }
}
