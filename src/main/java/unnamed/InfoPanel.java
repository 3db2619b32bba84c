/*
 * Shows a panel of text, with an optional icon above it and up to two actions. The panel is nine
 * tenths of the form width and is centered horizontally. With pointer events on, the actions are
 * TimedItem touch buttons drawn inside the panel. Otherwise they are bound to a ButtonGroup that
 * reads soft keys. Every change to the content or buttons reruns layout, which recomputes the
 * height, the vertical position and the button positions. update forwards time and input, and
 * paintContent draws the frame, icon, text and buttons.
 */
package unnamed;

public final class InfoPanel extends Widget2 {
    /**
     * Shared by all panels and loaded once from gui frame 22. Its width serves as the panel
     * margin.
     */
    private static Rect marginFrame = null;
    private int alignment = 0;
    private TextLayout content = null;
    private ButtonGroup buttons = null;
    private Callback callback = null;
    private Rect bounds = null;
    private TimedItem leftButton = null;
    private TimedItem rightButton = null;
    /**
     * A value of -1 means not loaded yet. It is set once from the width of menu frame 3.
     */
    private static int iconSize = -1;
    private int iconFrame = -1;

    /**
     * Creates a panel for the given callback.
     */
    public InfoPanel(Callback callback, int alignment) {
        // Starts as a copy of the screen rectangle. x and width are replaced below, and y and
        // height in layout.
        this.bounds = new Rect(Config.screenRect);
        this.callback = callback;
        this.alignment = alignment;

        // The soft-key ButtonGroup exists only without pointer events. Every touch-mode branch in
        // this class uses TimedItem buttons instead.
        if (!Config.pointerEvents) {
            this.buttons = new ButtonGroup(callback);
        }

        // Integer math gives a width of nine tenths of the form width: 200 becomes 200 - 20 = 180.
        // The leftover screen width is then halved to center the panel.
        this.bounds.width = Game.layout.formMaxWidth - (Game.layout.formMaxWidth / 10);
        this.bounds.x = (Config.screenRect.width - this.bounds.width) >> 1;

        if (marginFrame == null) {
            marginFrame = Game.guiImages.getFrameBounds(22);
        }

        if (iconSize == -1) {
            iconSize = Game.menuImages.getFrameBounds(3).width;
        }
    }

    /**
     * Sets the panel text.
     */
    public final void setContent(TextLayout content) {
        this.iconFrame = -1;
        this.content = content;
        this.layout();
    }

    /**
     * Sets the panel text and the icon frame drawn above it.
     */
    public final void setContent(TextLayout content, int iconFrame) {
        this.iconFrame = iconFrame;
        this.content = content;
        this.layout();
    }

    /**
     * Organizes the panel content.
     */
    private void layout() {
        // The height starts as two margins, one above and one below the content.
        int margin = marginFrame.width;

        this.bounds.height = margin << 1;

        if (this.content != null) {
            // Text wraps to the width minus one margin, leaving half a margin on each side. This
            // matches the x offset used in paintContent.
            this.content.wrap(this.bounds.width - marginFrame.width);
            this.bounds.height += this.content.getHeight();

            if (this.iconFrame != -1) {
                // An icon adds one and a half icon sizes, so a 32-pixel icon adds 48.
                this.bounds.height += (iconSize + (iconSize >> 1));
            }
        }

        if (Config.pointerEvents) {
            // Only one row of button height is added. The left button's height is used when that
            // button exists.
            if (this.leftButton != null) {
                this.bounds.height += (margin >> 2) + this.leftButton.box.height;
            } else if (this.rightButton != null) {
                this.bounds.height += (margin >> 2) + this.rightButton.box.height;
            }
        }

        this.bounds.y = 0;

        // Alignment 0 centers the panel vertically and alignment 2 places it at the bottom. Any
        // other value keeps y at 0. Without touch, the soft-key bar height is kept clear:
        // centering happens in the screen height minus the bar, and bottom placement sits one and
        // a half bar heights above the screen edge.
        if (this.alignment == 0) {
            if (Config.pointerEvents) {
                this.bounds.y = (Config.screenRect.height - this.bounds.height) >> 1;
            } else {
                this.bounds.y = (Config.screenRect.height - ButtonGroup.getHeight() - this.bounds.height) >> 1;
            }
        } else if (this.alignment == 2) {
            if (Config.pointerEvents) {
                this.bounds.y = Config.screenRect.height - this.bounds.height;
            } else {
                this.bounds.y = Config.screenRect.height - this.bounds.height - ButtonGroup.getHeight() - (ButtonGroup.getHeight() >> 1);
            }
        }

        if (Config.pointerEvents) {
            if (this.leftButton != null) {
                if (this.rightButton == null) {
                    // Each button's bottom edge sits half a margin above the panel bottom. A
                    // single button is centered. Two buttons split the leftover width in thirds.
                    // For example, with a width of 180 and buttons of 40, the leftover is 100:
                    // left goes to x+33 and right to x+40+66.
                    this.leftButton.setPosition(this.bounds.x + ((this.bounds.width - this.leftButton.box.width) >> 1), this.bounds.y + this.bounds.height - (margin >> 1) - this.leftButton.box.height);
                } else {
                    this.leftButton.setPosition(this.bounds.x + ((this.bounds.width - this.leftButton.box.width - this.rightButton.box.width) / 3), this.bounds.y + this.bounds.height - (margin >> 1) - this.leftButton.box.height);
                }
            }

            if (this.rightButton != null) {
                if (this.leftButton == null) {
                    this.rightButton.setPosition(this.bounds.x + ((this.bounds.width - this.rightButton.box.width) >> 1), this.bounds.y + this.bounds.height - (margin >> 1) - this.rightButton.box.height);
                } else {
                    this.rightButton.setPosition(this.bounds.x + leftButton.box.width + (((this.bounds.width - this.leftButton.box.width - this.rightButton.box.width) << 1) / 3), this.bounds.y + this.bounds.height - (margin >> 1) - this.rightButton.box.height);
                }
            }
        }
    }

    /**
     * Sets the first action: a touch button, or the first and second buttons.
     */
    public final void setLeftItem(TextLayout label, int actionId) {
        if (Config.pointerEvents) {
            // The touch button uses gui frame 47 and does not use the label. layout runs again to
            // make room for the button.
            this.leftButton = new TimedItem(Game.guiImages, 47, callback, actionId);
            this.layout();
        } else {
            this.buttons.setFirstItem(label, actionId);
            // Without touch, one action is bound to both the left soft key and the fire key. The
            // fire key gets a new TextLayout(-1) so that ButtonGroup sees a non-null label.
            this.buttons.setSecondItem(new TextLayout(-1), actionId);
        }
    }

    /**
     * Sets the second action: a touch button, or the third button.
     */
    public final void setRightItem(TextLayout label, int actionId) {
        if (Config.pointerEvents) {
            // The right touch button uses gui frame 49.
            this.rightButton = new TimedItem(Game.guiImages, 49, callback, actionId);
            this.layout();
        } else {
            this.buttons.setThirdItem(label, actionId);
        }
    }

    /**
     * Updates the panel.
     */
    public final void update(long elapsedMs) {
        if (Config.pointerEvents) {
            if (this.leftButton != null) {
                this.leftButton.update(elapsedMs);
            }

            if (this.rightButton != null) {
                this.rightButton.update(elapsedMs);
            }

            // A tap that started inside the panel bounds is reset here, which consumes it.
            if (InputState.tapSamples.active && Hitbox.containsPoint(InputState.tapSamples.start, this.bounds)) {
                InputState.tapSamples.reset();
            }
        } else {
            this.buttons.handleInput();
        }
    }

    /**
     * Draws the panel on the screen.
     */
    protected final void paintContent(ClipGraphics graphics) {
        PanelRenderer.drawPanel(graphics, this.bounds);

        // Without an icon, the text starts one margin below the top. With an icon, the icon sits
        // half an icon size below the top and the text starts two icon sizes down. Neither the
        // icon nor the text is drawn when content is null.
        if (this.iconFrame == -1) {
            if (this.content != null) {
                PanelRenderer.drawHighlightBox(graphics, this.bounds.x + (marginFrame.width >> 1), this.bounds.y + marginFrame.width, this.bounds.width - marginFrame.width, this.content.getHeight());
                this.content.draw(graphics, this.bounds.x + (marginFrame.width >> 1), this.bounds.y + marginFrame.width, 0);
            }
        } else {
            if (this.content != null) {
                // The shared menuImages sprite has its frame, transform and position overwritten
                // before each draw.
                Game.menuImages.frame = this.iconFrame;
                Game.menuImages.transform = 0;
                Game.menuImages.position.x = this.bounds.x + ((this.bounds.width - iconSize) >> 1);
                Game.menuImages.position.y = this.bounds.y + (iconSize >> 1);
                Game.menuImages.draw(graphics);
                PanelRenderer.drawHighlightBox(graphics, this.bounds.x + (marginFrame.width >> 1), this.bounds.y + (iconSize << 1), this.bounds.width - marginFrame.width, this.content.getHeight());
                this.content.draw(graphics, this.bounds.x + (marginFrame.width >> 1), this.bounds.y + (iconSize << 1), 0);
            }
        }

        if (Config.pointerEvents) {
            if (this.leftButton != null) {
                this.leftButton.paint(graphics);
            }

            if (this.rightButton != null) {
                this.rightButton.paint(graphics);
            }
        }
    }

    /**
     * Removes the touch buttons.
     */
    public final void reset() {
        // Clearing both touch buttons and rerunning layout removes the button row from the height.
        this.leftButton = null;
        this.rightButton = null;
        this.layout();
    }
}
