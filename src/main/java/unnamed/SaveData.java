/*
 * Per-slot save record. Only the completed flag is written and read back; progress, score and
 * stats are not persisted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData {
   boolean completed = false;
   int progress = 0;
   public int score;
   int[] stats = new int[3];

   public SaveData(TowerSelectScreen screen) {
   }

   public final void read(DataInputStream in, byte version) throws IOException {
      // Any non-negative version reads the flag.
      if(version >= 0) {
         this.completed = in.readBoolean();
      }

   }

   public final void write(DataOutputStream out) throws IOException {
      out.writeBoolean(this.completed);
   }
}
