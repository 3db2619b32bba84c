/*
 * Implements a pressable text button whose visual press lasts a short while before its action
 * fires. Tap or key input only sets the pressed state, and onTick later clears it and reports
 * actionId to the callback, so the action always runs one tick after a press. All buttons share
 * one cached segment size, which is taken from the GUI sprite sheet the first time a button is
 * built. Rendering tiles that segment across the width between two end caps.
 */
package unnamed;

public final class Button extends Widget {
   /**
    * Static and filled only once, so it is shared by every Button. The constructor must run before
    * render reads it.
    */
   private static Rect segmentFrame = null;
   private TextLayout label = null;
   private int actionId = 0;
   private boolean pressed = false;
   private long pressTime = 0L;

   public Button(TextLayout label, TextLayout keyHint, int actionId) {
      super(keyHint);
      this.label = label;
      this.actionId = actionId;
      if(segmentFrame == null) {
         segmentFrame = Game.guiImages.getFrameBounds(32);
      }

      super.bounds.height = segmentFrame.height;
      // The width fits the first label line plus one segment width on each side for the caps. A 40
      // px label with 8 px segments gives a width of 56.
      super.bounds.width = label.getLineWidth(0) + (segmentFrame.width << 1);
      this.selectable = true;
   }

   public final void setWidth(int width) {
   }

   public final void onTick(Callback callback, long elapsed) {
      // Once pressTime passes 150 ms, the button releases itself and fires. A press therefore
      // stays visible for at least that long before the callback sees actionId.
      if(this.pressed) {
         this.pressTime += elapsed;
         if(this.pressTime > 150L) {
            this.pressed = false;
            callback.invoke(this, this.actionId);
         }
      }

   }

   public final void handleTap(Callback callback, int x, int y) {
      if(this.hitTest(InputState.tapSamples, x, y)) {
         // Repeated taps while the button is already down do not restart the timer or replay the
         // click sound.
         if(!this.pressed) {
            this.pressed = true;
            this.pressTime = 0L;
            if(Config.soundOn && !Config.soundMuted) {
               SoundPlayer.request(Resources.soundClick, 1);
            }
         }

         // The tap samples are consumed on any hit, so no later hit test handles the same tap.
         InputState.tapSamples.reset();
      }

   }

   public final void handleKeys(Callback callback) {
      // Unlike a tap, a held key restarts pressTime on every call while the button is pressed. The
      // keys are cleared so that the same press is not read again.
      if(InputState.leftSoftKeyHeld || InputState.fireHeld) {
         this.pressed = true;
         this.pressTime = 0L;
         InputState.clearKeys();
      }

   }

   protected final void render(ClipGraphics g, int x, int y) {
      x += super.bounds.x;
      y += super.bounds.y;
      Sprite sprite = Game.guiImages;
      if(this.pressed) {
         sprite.frame = 33;
      } else {
         sprite.frame = 31;
      }

      sprite.transform = 0;
      sprite.position.x = x;
      sprite.position.y = y;
      sprite.draw(g);
      // This is one more than the number of whole segments that fit between the two caps. For
      // width 60 and segment 8: (60-16)/8+1 = 6.
      int segments = (super.bounds.width - (segmentFrame.width << 1)) / segmentFrame.width + 1;
      if(this.pressed) {
         sprite.frame = 34;
      } else {
         sprite.frame = 32;
      }

      sprite.position.x += segmentFrame.width;

      int k;
      // The loop draws segments-1 tiles from the left cap onward. With width 60 it places 5 tiles
      // at offsets 8 to 40.
      for(k = 0; k < segments - 1; ++k) {
         sprite.draw(g);
         sprite.position.x += segmentFrame.width;
      }

      // A final tile is pinned to end exactly at the right cap, covering any remainder the loop
      // left. With width 60 it sits at offset 44 and overlaps the previous tile.
      sprite.position.x = x + super.bounds.width - segmentFrame.width - segmentFrame.width;
      sprite.draw(g);
      if(this.pressed) {
         sprite.frame = 33;
      } else {
         sprite.frame = 31;
      }

      // The right cap reuses the left-cap frame with transform 2, positioned at the right edge.
      sprite.transform = 2;
      sprite.position.x = x + super.bounds.width;
      sprite.draw(g);
      // The label starts after the left cap and is centred vertically by halving the spare height.
      this.label.drawLines(g, x + segmentFrame.width, y + (super.bounds.height - this.label.getBlockHeight(0, 0) >> 1), 0, 0, 1);
   }

   final void renderOverlay(ClipGraphics g, int x, int y) {
      FrameRenderer.drawPanelFrame(g, 0, super.bounds.x + x, super.bounds.y + y, super.bounds.width, super.bounds.height);
   }
}
