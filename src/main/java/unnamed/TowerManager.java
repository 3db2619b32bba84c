/*
 * Keeps the static tower list and drives it: spawnTower builds a tower from a type code, update
 * ticks every tower each frame, render draws them, and selectAt opens one tower's menu. Requests
 * from towers and creeps arrive as static flags that update applies to every tower in one frame
 * and then clears. While inTowerSelect is set only the selected tower ticks, and it is removed
 * once it closes its menu after being sold.
 */
package unnamed;

public final class TowerManager {
    public static ObjectList towers = new ObjectList((byte)3, (byte)5, 10);
    public static int spawnCount = 0;
    private static int selectedIndex;
    public static boolean inTowerSelect;
    private static boolean idleResetPending;
    public static boolean changed;
    private static boolean retargetAfterPoison;
    public static boolean pendingInit;
    public static boolean hasActiveLaunch = false;

    /**
     * Type codes 1 to 7 pick the subclass; five of them set pendingInit so update re-applies auras
     * and tick rates, and a poison tower (6) sets retargetAfterPoison.
     */
    public static void spawnTower(int x, int y, int type) {
        Tower4 tower = null;
        if (type == 1) {
            tower = new Tower2();
            pendingInit = true;
        } else if (type == 2) {
            tower = new Tower3();
            pendingInit = true;
        } else if (type == 3) {
            tower = new CannonTower();
            pendingInit = true;
        } else if (type == 4) {
            tower = new Tower();
        } else if (type == 5) {
            tower = new Turret();
            pendingInit = true;
        } else if (type == 6) {
            tower = new PoisonTower();
            retargetAfterPoison = true;
        } else if (type == 7) {
            tower = new AuraTower();
            pendingInit = true;
        }
        // Until bit 3 of OldArena is set, each built type is recorded; once all seven are, the bit
        // is set and a message entry is added.
        if (!OldArena.isBitSet(3)) {
            GamePlay.towersBuilt[type - 1] = true;
            boolean allUnlocked = true;
            for (int i = 0; i < 7; i++) {
                if (!GamePlay.towersBuilt[i]) {
                    allUnlocked = false;
                    break;
                }
            }
            if (allUnlocked) {
                OldArena.setBit(3, true);
                Game.gameScreen.addEntry(Resources.allTowersBuiltMessage, -2, 0, 0, 0, 0, 0, 0, false);
            }
        }
        tower.placeAt(x, y);
        towers.add(tower);
        spawnCount++;
        changed = true;
    }

    public static void update(long time) {
        if (!inTowerSelect) {
            int i;
            Tower4 tower;
            // Aura towers are switched back on and other towers reset to tick rate 100 before any
            // tower ticks this frame.
            if (pendingInit) {
                for (i = 0; i < towers.count; i++) {
                    tower = (Tower4)towers.items()[i];
                    if (tower.type == 7) {
                        ((AuraTower)tower).auraEnabled = true;
                    } else {
                        tower.setTickRate(100);
                    }
                }
                pendingInit = false;
            }
            for (i = 0; i < towers.count; i++) {
                tower = (Tower4)towers.items()[i];
                if (idleResetPending) {
                    tower.idle = false;
                }
                if (retargetAfterPoison) {
                    if (tower.type == 6) {
                        ((PoisonTower)tower).retargetPending = true;
                    } else if (tower.type == 1) {
                        ((Tower2)tower).needsRetarget = true;
                    }
                }
                tower.tick(time);
            }
            // One-shot flags are cleared only after the loop, so every tower sees them in the same
            // frame.
            if (idleResetPending) {
                idleResetPending = false;
            }
            if (retargetAfterPoison) {
                retargetAfterPoison = false;
            }
            // hasActiveLaunch stays set while any tower is launched.
            if (hasActiveLaunch) {
                hasActiveLaunch = false;
                for (i = 0; i < towers.count; i++) {
                    if (((Tower4)towers.items()[i]).launched) {
                        hasActiveLaunch = true;
                        break;
                    }
                }
            }
        } else {
            // A tower leaves selection mode by clearing selected in its own tick; a sold (closed)
            // tower is then removed, and removing an aura tower sets pendingInit.
            Tower4 tower = (Tower4)towers.items()[selectedIndex];
            tower.tick(time);
            if (!tower.selected) {
                inTowerSelect = false;
                if (tower.closed) {
                    if (tower.type == 7) {
                        pendingInit = true;
                    }
                    towers.removeAt(selectedIndex);
                }
            }
        }
    }

    public static void render(ClipGraphics graphics) {
        for (int i = 0; i < towers.count; i++) {
            Tower4 tower = (Tower4)towers.items()[i];
            tower.draw(graphics);
        }
    }

    /**
     * Opens the menu of the first non-launched tower on cell (x, y); the result is inTowerSelect,
     * so it is also true when a selection was already open.
     */
    public static boolean selectAt(int x, int y) {
        for (int i = 0; i < towers.count; i++) {
            Tower4 tower = (Tower4)towers.items()[i];
            if (!tower.launched && tower.tileCell.x == x && tower.tileCell.y == y) {
                inTowerSelect = true;
                selectedIndex = i;
                tower.select();
                break;
            }
        }
        return inTowerSelect;
    }

    public static void reset() {
        towers.clear();
        spawnCount = 0;
        selectedIndex = 0;
        inTowerSelect = false;
    }

    public static void requestIdleReset() {
        idleResetPending = true;
    }
}
