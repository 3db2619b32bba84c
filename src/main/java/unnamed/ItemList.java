/*
 * Holds a capacity, an array of Creep items and a scroll offset; both constructors leave them at
 * defaults.
 */
package unnamed;

final class ItemList {
    public int capacity;
    public Creep[] items;
    public int scrollOffset;

    private ItemList(Level level, byte flag) {
    }

    ItemList(Level level) {
        this(level, (byte) 0);
    }
}
