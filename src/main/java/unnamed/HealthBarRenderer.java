package unnamed;

public final class HealthBarRenderer
{
  private static Rect barSprite = null;
  
  public static final int getBarWidth()
  {
    if (barSprite == null) {
      barSprite = Game.guiImages.getFrameBounds(8);
    }
    return barSprite.width;
  }
  
  public static void drawBar(ClipGraphics graphics, int x, int y, int maxValue, int height, int alignPercent)
  {
    if (barSprite == null) {
      barSprite = Game.guiImages.getFrameBounds(8);
    }
    int barW = barSprite.width;
    int topSize = barSprite.height;
    int mid = barSprite.height;
    int bottomSize = barSprite.height;
    
    Sprite sprite = Game.guiImages;
    sprite.transform = 0;
    sprite.position.x = x;
    graphics.setColor(0);
    graphics.fillRectangle(sprite.position.x + (barW >> 1) - 1, y, 2, height);
    
    int barH = height * (height * 100 / maxValue) / 100;
    int minHeight = topSize + mid + bottomSize;
    if (barH < minHeight) {
      barH = minHeight;
    }
    int top = (height - barH) * alignPercent / 100;
    
    sprite.frame = 7;
    sprite.position.y = (y + top);
    sprite.draw(graphics);
    
    int mcount = (barH - minHeight) / mid;
    if ((barH - minHeight) % mid != 0) {
      mcount++;
    }
    sprite.frame = 8;
    for (int i = 0; i < mcount; i++)
    {
      sprite.position.y = (y + top + topSize + i * mid);
      sprite.draw(graphics);
    }
    sprite.position.y = (y + top + barH - bottomSize - mid);
    sprite.draw(graphics);
    
    sprite.frame = 9;
    sprite.position.y = (y + top + barH - bottomSize);
    sprite.draw(graphics);
  }
}
