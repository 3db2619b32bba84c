package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** ObjectList as the game uses it: ConfigFile's map of keys, ResourceCache's list of queued files. */
public class ObjectListTest {
  @Test
  public void mapKeepsEveryKeyPastItsFirstCapacityAndEvictionEmptiesTheList() throws Exception {
    Emulator.startFresh();
    Emulator.waitFor("press a key", () -> Emulator.inMode("MODE_PRESS_KEY"));

    // a level file holds far more keys than the 25 slots ConfigFile's map starts with
    ConfigFile level = ConfigFile.load("levels/level40.txt", '=');
    int stages = Integer.parseInt(level.get("waves"));
    int keys = 3;
    for (int stage = 0; stage < stages; stage++) {
      int waves = Integer.parseInt(level.get("s" + stage + "_waves"));
      for (int wave = 0; wave < waves; wave++) {
        assertNotNull(level.get("s" + stage + "w" + wave + "_creep_type"));
        keys += 7;
      }
    }
    assertEquals(true, keys > 25);
    assertNull(level.get("s" + stages + "_waves"));

    // every cached sheet but the one still queued is evicted, the list shifting as it removes
    assertNotNull(ResourceCache.getFile("menu.bin"));
    Object image = ResourceCache.getFile("gui.png");
    ResourceCache.clearPending();
    ResourceCache.queueFiles(new String[] { "gui.png", "gui.png" });
    ResourceCache.loadAll();
    assertNull(ResourceCache.getFile("menu.bin"));
    assertNull(ResourceCache.getFile("gui.bin"));
    assertSame(image, ResourceCache.getFile("gui.png"));
  }
}
