package unnamed;

public final class ButtonGroup {
    private static Rect sheet = null;
    private TextLayout firstItem = null;
    private TextLayout secondItem = null;
    private TextLayout thirdItem = null;
    private int firstSlot = -1;
    private int secondSlot = -1;
    private int thirdSlot = -1;
    private Callback scene = null;

    /**
     * Creates a button group.
     */
    public ButtonGroup(Callback scene) {
        this.scene = scene;

        if (sheet == null) {
            sheet = Game.guiImages.getFrameBounds(21);
        }
    }

    /**
     * Gets the height of the button group.
     */
    public static int getHeight() {
        return sheet.height;
    }

    /**
     * Sets a callback for the first button.
     */
    public final void setFirstItem(TextLayout item, int id) {
        this.firstItem = item;
        this.firstSlot = id;
    }

    public final int getFirstSlot() {
        return this.firstSlot;
    }

    /**
     * Sets a callback for the second button.
     */
    public final void setSecondItem(TextLayout item, int id) {
        this.secondItem = item;
        this.secondSlot = id;

        if (this.secondItem != null) {
            this.secondItem.wrap(Config.screenRect.width);
        }
    }

    /**
     * Sets a callback for the third button.
     */
    public final void setThirdItem(TextLayout item, int id) {
        this.thirdItem = item;
        this.thirdSlot = id;
    }

    /**
     * Updates the button group.
     */
    public final void handleInput() {
        if (InputState.leftSoftKeyHeld && this.firstItem != null) {
            InputState.clearKeys();
            this.scene.invoke(this, this.firstSlot);
            return;
        } else if (InputState.fireHeld && this.secondItem != null) {
            InputState.clearKeys();
            this.scene.invoke(this, this.secondSlot);
            return;
        } else if (InputState.rightSoftKeyHeld && this.thirdItem != null) {
            InputState.clearKeys();
            this.scene.invoke(this, this.thirdSlot);
        }
    }
}
