/*
 * Holds per-level radius, aura percentage and gold cost tables, which loadConfig fills from a
 * config file and which prepare, update and the pricing methods index by upgradeLevel. loadConfig
 * must run first; it also stores each radius in pixels and squared. Once upgrade sets auraEnabled,
 * each update passes the current aura percentage to every tower of type 1, 2, 3 or 5 within that
 * radius. The idle sprite replays with a mirrored transform.
 */
package unnamed;

public final class AuraTower
extends Tower4
{

    // Arrays of stats per upgrade level
    private static int[] levelIds = { 0, 1, 2 };
    private static int[] radii = new int[3];
    private static int[] auras = new int[3];
    public static int[] golds = new int[3];

    // Aura-specific properties
    private static int[] scaledRadii = new int[3];
    private static int[] scaledAuraSquares = new int[3];

    public boolean auraEnabled;

    public AuraTower()
    {
        super.type = 7;
        idleSprite = new Sprite(Game.catalog.towerCaptainData, Game.catalog.towerCaptainImage);

        if (( Tower4.selectedCell == null ))
        {
            // The selection rectangle is static and shared by all towers, so only the first tower
            // built creates it, from frame 12's bounds.
            Tower4.selectedCell = new Rect(idleSprite.getFrameBounds(12));
        }

        idleSprite.setAnimation(levelIds[0]);
        idleSprite.setLooping();
        selected = false;
    }

    public static void loadConfig(ConfigFile config)
    {
        for (int i = 0; i < 3; i++)
        {
            radii[i] = Integer.parseInt(config.get(new StringBuffer().append("radius_").append(i).toString()));
            auras[i] = Integer.parseInt(config.get(new StringBuffer().append("aura_").append(i).toString()));
            golds[i] = Integer.parseInt(config.get(new StringBuffer().append("gold_").append(i).toString()));
            // Config radii are in tenths of a tile. Radius 25 with tileWidth 16 gives 25*16/10 =
            // 40 pixels. The next line stores 400*400/100 = 1600, the square of that, for update's
            // distance test.
            scaledRadii[i] = (( radii[i] * TileMap.tileWidth ) / 10 );
            scaledAuraSquares[i] =  (( radii[i] * TileMap.tileWidth ) * ( radii[i] * TileMap.tileWidth ))/ 100;
        }
    }

    public final int getPrice()
    {
        int total = 0;

        // The price is the sum of all levels bought so far. For golds {50, 30, 40} at upgradeLevel
        // 1 it gives 80.
        for (int i = 0; i <= upgradeLevel; i++)
            total += golds[i];

        return total;
    }

    public final int getUpgradePrice(int level)
    {
        return golds[level];
    }

    protected final void prepare()
    {
        super.reloadPeriod = auras[upgradeLevel];
        super.ringRadius = scaledRadii[upgradeLevel];
    }

    protected final void update(long deltaTime)
    {
        // The flag is set only by upgrade, so a freshly built tower applies no aura.
        if (( auraEnabled ))
        {
            for (int i = 0; i < TowerManager.towers.size; i++)
            {
                Tower4 tower = (Tower4) TowerManager.towers.items()[i];
                if (( ( ( tower.type == 1 )
                        || ( tower.type == 2 )
                        || ( tower.type == 3 )
                        || ( tower.type == 5 ) ) ))
                {
                    int distSq = ((tower.pixelPos.x - pixelPos.x)
                                    * (tower.pixelPos.x - pixelPos.x))
                                + ((tower.pixelPos.y - pixelPos.y)
                                    * (tower.pixelPos.y - pixelPos.y));

                    // Comparing squared pixel distances avoids a square root, and a tower exactly
                    // on the radius is still inside.
                    if (( distSq <= scaledAuraSquares[upgradeLevel]))
                    {
                        tower.setTickRate(auras[upgradeLevel]);
                    }
                }
            }
        }

        idleSprite.advance(deltaTime);
        if (( idleSprite.isFinished() ) && ( upgradeLevel != 0 ))
        {
            // At levels above 0, each finished cycle toggles the transform between 0 and 2 and
            // restarts the level's animation.
            idleSprite.transform = ( idleSprite.transform == 0 ) ? (byte) 2 : (byte) 0;
            idleSprite.setAnimation(levelIds[upgradeLevel]);
        }
    }

    protected final int idleAnimation()
    {
        return levelIds[upgradeLevel];
    }

    public final void setTickRate(int percent)
    {

    }

    protected final void upgrade()
    {
        super.upgrade();
        auraEnabled = true;
        idleSprite.setAnimation(levelIds[upgradeLevel]);
    }
}
