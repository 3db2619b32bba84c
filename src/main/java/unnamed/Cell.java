package unnamed;

final class Cell {
   int x;
   int y;
   Vector2 owner = new Vector2();
   Rect bounds = new Rect();
   boolean enabled = false;

   private Cell(GameScreen screen, byte marker) {
   }

   Cell(GameScreen screen) {
      this(screen, (byte)0);
   }
}
