/*
 * Holds a group count, an array of Creep groups and the stage duration; both constructors leave them at
 * defaults.
 */
package unnamed;

final class ItemList {
    public int groupCount;
    public Creep[] groups;
    public int duration;

    private ItemList(Level level, byte flag) {
    }

    ItemList(Level level) {
        this(level, (byte) 0);
    }
}
