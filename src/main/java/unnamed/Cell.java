package unnamed;

final class Cell {
   int x;
   int y;
   Vector2 ownerSprite;
   Rect bounds;
   boolean avoidPlacement = false;

   private Cell(GameScreen screen, byte marker) {
   }

   Cell(GameScreen screen) {
      this(screen, (byte)0);
   }
}
