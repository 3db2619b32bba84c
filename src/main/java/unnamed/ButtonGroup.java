package unnamed;

public final class ButtonGroup {
    private static Rect buttonFrame = null;
    private TextLayout firstLabel = null;
    private TextLayout secondLabel = null;
    private TextLayout thirdLabel = null;
    private int firstAction = -1;
    private int secondAction = -1;
    private int thirdAction = -1;
    private Callback callback = null;

    /**
     * Creates a button group.
     */
    public ButtonGroup(Callback callback) {
        this.callback = callback;

        if (buttonFrame == null) {
            buttonFrame = Game.guiImages.getFrameBounds(21);
        }
    }

    /**
     * Gets the height of the button group.
     */
    public static int getHeight() {
        return buttonFrame.height;
    }

    /**
     * Sets the label and action of the first button.
     */
    public final void setFirstItem(TextLayout label, int actionId) {
        this.firstLabel = label;
        this.firstAction = actionId;
    }

    public final int getFirstAction() {
        return this.firstAction;
    }

    /**
     * Sets the label and action of the second button.
     */
    public final void setSecondItem(TextLayout label, int actionId) {
        this.secondLabel = label;
        this.secondAction = actionId;

        if (this.secondLabel != null) {
            this.secondLabel.wrap(Config.screenRect.width);
        }
    }

    /**
     * Sets the label and action of the third button.
     */
    public final void setThirdItem(TextLayout label, int actionId) {
        this.thirdLabel = label;
        this.thirdAction = actionId;
    }

    /**
     * Updates the button group.
     */
    public final void handleInput() {
        if (InputState.leftSoftKeyHeld && this.firstLabel != null) {
            InputState.clearKeys();
            this.callback.invoke(this, this.firstAction);
            return;
        } else if (InputState.fireHeld && this.secondLabel != null) {
            InputState.clearKeys();
            this.callback.invoke(this, this.secondAction);
            return;
        } else if (InputState.rightSoftKeyHeld && this.thirdLabel != null) {
            InputState.clearKeys();
            this.callback.invoke(this, this.thirdAction);
        }
    }
}
