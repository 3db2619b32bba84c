/*
 * Holds mutable per-cell state: a text id with argument, an owner point, an arrow rectangle and a
 * mark.
 */
package unnamed;

final class Cell {
   int textId;
   int textArg;
   /**
    * Each cell allocates its own owner and arrow objects when it is constructed.
    */
   Vector2 owner = new Vector2();
   Rect arrow = new Rect();
   boolean marked = false;

   private Cell(GameScreen screen, byte marker) {
   }

   Cell(GameScreen screen) {
      this(screen, (byte)0);
   }
}
