package unnamed;

public final class InfoPanel extends Widget2 {
    private static Rect iconRect = null;
    private int alignment = 0;
    private TextLayout content = null;
    private ButtonGroup buttons = null;
    private Callback scene = null;
    private Rect bounds = null;
    private TimedItem leftMarker = null;
    private TimedItem rightMarker = null;
    private static int spacing = -1;
    private int selectedIndex = -1;

    /**
     * Creates a panel for the given callback.
     */
    public InfoPanel(Callback scene, int alignment) {
        this.bounds = new Rect(Config.screenRect);
        this.scene = scene;
        this.alignment = alignment;

        if (!Config.pointerEvents) {
            this.buttons = new ButtonGroup(scene);
        }

        this.bounds.width = Game.layout.formMaxWidth - (Game.layout.formMaxWidth / 10);
        this.bounds.x = (Config.screenRect.width - this.bounds.width) >> 1;

        if (iconRect == null) {
            iconRect = Game.guiImages.getFrameBounds(22);
        }

        if (spacing == -1) {
            spacing = Game.menuImages.getFrameBounds(3).width;
        }
    }

    /**
     * Sets the panel text.
     */
    public final void setContent(TextLayout content) {
        this.selectedIndex = -1;
        this.content = content;
        this.layout();
    }

    /**
     * Sets the panel text and the icon frame drawn above it.
     */
    public final void setContent(TextLayout content, int index) {
        this.selectedIndex = index;
        this.content = content;
        this.layout();
    }

    /**
     * Organizes the panel content.
     */
    private void layout() {
        int barHeight = iconRect.width;

        this.bounds.height = barHeight << 1;

        if (this.content != null) {
            this.content.wrap(this.bounds.width - iconRect.width);
            this.bounds.height += this.content.getHeight();

            if (this.selectedIndex != -1) {
                this.bounds.height += (spacing + (spacing >> 1));
            }
        }

        if (Config.pointerEvents) {
            if (this.leftMarker != null) {
                this.bounds.height += (barHeight >> 2) + this.leftMarker.box.height;
            } else if (this.rightMarker != null) {
                this.bounds.height += (barHeight >> 2) + this.rightMarker.box.height;
            }
        }

        this.bounds.y = 0;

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
            if (this.leftMarker != null) {
                if (this.rightMarker == null) {
                    this.leftMarker.setPosition(this.bounds.x + ((this.bounds.width - this.leftMarker.box.width) >> 1), this.bounds.y + this.bounds.height - (barHeight >> 1) - this.leftMarker.box.height);
                } else {
                    this.leftMarker.setPosition(this.bounds.x + ((this.bounds.width - this.leftMarker.box.width - this.rightMarker.box.width) / 3), this.bounds.y + this.bounds.height - (barHeight >> 1) - this.leftMarker.box.height);
                }
            }

            if (this.rightMarker != null) {
                if (this.leftMarker == null) {
                    this.rightMarker.setPosition(this.bounds.x + ((this.bounds.width - this.rightMarker.box.width) >> 1), this.bounds.y + this.bounds.height - (barHeight >> 1) - this.rightMarker.box.height);
                } else {
                    this.rightMarker.setPosition(this.bounds.x + leftMarker.box.width + (((this.bounds.width - this.leftMarker.box.width - this.rightMarker.box.width) << 1) / 3), this.bounds.y + this.bounds.height - (barHeight >> 1) - this.rightMarker.box.height);
                }
            }
        }
    }

    /**
     * Sets the first action: a touch marker, or the first and second buttons.
     */
    public final void setLeftItem(TextLayout item, int id) {
        if (Config.pointerEvents) {
            this.leftMarker = new TimedItem(Game.guiImages, 47, scene, id);
            this.layout();
        } else {
            this.buttons.setFirstItem(item, id);
            this.buttons.setSecondItem(new TextLayout(-1), id);
        }
    }

    /**
     * Sets the second action: a touch marker, or the third button.
     */
    public final void setRightItem(TextLayout item, int id) {
        if (Config.pointerEvents) {
            this.rightMarker = new TimedItem(Game.guiImages, 49, scene, id);
            this.layout();
        } else {
            this.buttons.setThirdItem(item, id);
        }
    }

    /**
     * Updates the panel.
     */
    public final void update(long tick) {
        if (Config.pointerEvents) {
            if (this.leftMarker != null) {
                this.leftMarker.update(tick);
            }

            if (this.rightMarker != null) {
                this.rightMarker.update(tick);
            }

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

        if (this.selectedIndex == -1) {
            if (this.content != null) {
                PanelRenderer.drawHighlightBox(graphics, this.bounds.x + (iconRect.width >> 1), this.bounds.y + iconRect.width, this.bounds.width - iconRect.width, this.content.getHeight());
                this.content.draw(graphics, this.bounds.x + (iconRect.width >> 1), this.bounds.y + iconRect.width, 0);
            }
        } else {
            if (this.content != null) {
                Game.menuImages.frame = this.selectedIndex;
                Game.menuImages.transform = 0;
                Game.menuImages.position.x = this.bounds.x + ((this.bounds.width - spacing) >> 1);
                Game.menuImages.position.y = this.bounds.y + (spacing >> 1);
                Game.menuImages.draw(graphics);
                PanelRenderer.drawHighlightBox(graphics, this.bounds.x + (iconRect.width >> 1), this.bounds.y + (spacing << 1), this.bounds.width - iconRect.width, this.content.getHeight());
                this.content.draw(graphics, this.bounds.x + (iconRect.width >> 1), this.bounds.y + (spacing << 1), 0);
            }
        }

        if (Config.pointerEvents) {
            if (this.leftMarker != null) {
                this.leftMarker.paint(graphics);
            }

            if (this.rightMarker != null) {
                this.rightMarker.paint(graphics);
            }
        }
    }

    /**
     * Removes the touch markers.
     */
    public final void reset() {
        this.leftMarker = null;
        this.rightMarker = null;
        this.layout();
    }
}
