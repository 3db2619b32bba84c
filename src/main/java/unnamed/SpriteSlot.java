package unnamed;

/**
 * A sprite placed at an origin with a depth.
 */
final
class SpriteSlot {
    // The actual sprite origin x and y position.
    public int originX;
    public int originY;

    public Sprite sprite;

    public int depth;

    private
    SpriteSlot(TileMap tileMap, int originX, int originY, Sprite sprite, int depth) {
        SpriteSlot.this.originX = originX;
        SpriteSlot.this.originY = originY;

        SpriteSlot.this.sprite = sprite;

        SpriteSlot.this.depth = depth;
    }

    SpriteSlot(TileMap tileMap, int originX, int originY, Sprite sprite, int depth, boolean mirrors) {
        this(tileMap, originX, originY, sprite, depth);
    }

}
