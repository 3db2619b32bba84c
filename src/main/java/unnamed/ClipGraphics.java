/*
 * Draws into a wrapped LCDUI Graphics in logical coordinates and, when Config.softRotate90 is set,
 * turns the picture a quarter turn in software. In that mode logical x becomes device y, and
 * logical y becomes device x counted back from Config.screenRect.height. The clip, fill, outline
 * and region calls apply that mapping on the way in. The clip getters apply the inverse, so
 * callers read back the logical values they set. The flag is read on every call, so a clip set
 * under one setting does not read back correctly under the other.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipGraphics {
    /**
     * Target of every call; it must be assigned before any method runs, since none checks it for
     * null.
     */
    public Graphics graphics;

    public final int getClipLeft() {
        if (Config.softRotate90) {
            return graphics.getClipY();
        }
        return graphics.getClipX();
    }

    /**
     * This is the inverse of setClipRect's mapping: with screenRect.height 320, a device clip at x
     * 269 of width 30 gives 320 - 1 - 30 - 269 = 20, the logical top that was set.
     */
    public final int getClipTop() {
        if (Config.softRotate90) {
            return Config.screenRect.height - 1 - graphics.getClipWidth() - graphics.getClipX();
        }
        return graphics.getClipY();
    }

    public final int getClipLogicalWidth() {
        if (Config.softRotate90) {
            return graphics.getClipHeight();
        }
        return graphics.getClipWidth();
    }

    public final int getClipLogicalHeight() {
        if (Config.softRotate90) {
            return graphics.getClipWidth();
        }
        return graphics.getClipHeight();
    }

    /**
     * Rotated mode swaps the axes and mirrors y: with screenRect.height 320, logical (10, 20, 50,
     * 30) becomes device clip (269, 10, 30, 50).
     */
    public final void setClipRect(int x, int y, int width, int height) {
        if (Config.softRotate90) {
            graphics.setClip(Config.screenRect.height - 1 - y - height, x, height, width);
        } else {
            graphics.setClip(x, y, width, height);
        }
    }

    public final void setColor(int color) {
        graphics.setColor(color);
    }

    /**
     * With screenRect.height 320 in rotated mode, logical (10, 20, 50, 30) fills device (270, 10,
     * 30, 50).
     */
    public final void fillRectangle(int x, int y, int width, int height) {
        if (Config.softRotate90) {
            graphics.fillRect(Config.screenRect.height - y - height, x, height, width);
        } else {
            graphics.fillRect(x, y, width, height);
        }
    }

    /**
     * Takes a transform index 0 to 7; the anchor argument is not used and every draw passes anchor
     * 0, so destinations are top-left corners. In rotated mode the transform comes from row 5 of
     * Sprite.TRANSFORMS. The device x subtracts height for indices 0 to 3 but width for 4 to 7,
     * matching MIDP numbering, where 4 to 7 swap a region's axes. An index outside 0 to 7 draws
     * nothing.
     */
    public final void drawRegionSprite(ImageHolder image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (Config.softRotate90) {
            if (transform == 0) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - height, x_dest,0);
            } else if (transform == 1) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - height, x_dest,0);
            } else if (transform == 2) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - height, x_dest,0);
            } else if (transform == 3) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - height, x_dest,0);
            } else if (transform == 4) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - width, x_dest,0);
            } else if (transform == 5) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - width, x_dest,0);
            } else if (transform == 6) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - width, x_dest,0);
            } else if (transform == 7) {
                graphics.drawRegion(image.image, x_src, y_src, width, height, Sprite.TRANSFORMS[5][transform], Config.screenRect.height - y_dest - width, x_dest,0);
            }
        }
        else {
		// A failed unrotated draw prints the image size and every argument, then ends the
		// application.
		try {
			graphics.drawRegion(image.image, x_src, y_src, width, height, transform, x_dest, y_dest,0);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("src = " + image.image.getWidth() + "x" + image.image.getHeight());
			System.out.println("x_src = " + x_src);
			System.out.println("y_src = " + y_src);
			System.out.println("width = " + width);
			System.out.println("height = " + height);
			System.out.println("transform = " + transform);
			System.out.println("x_dest = " + x_dest);
			System.out.println("y_dest = " + y_dest);
			System.exit(0);
		}
        }
    }

    /**
     * Trims the block so it does not run past the right or bottom screen edge: at x 230 on a
     * 240-wide screen, a width of 20 becomes 10. A block starting at or beyond an edge draws
     * nothing.
     */
    public final void drawPixels(int rgbData[], int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        // The host writes the pixels straight into its screen image: keep the block on the screen.
        width = Math.min(width, Config.screenRect.width - x);
        height = Math.min(height, Config.screenRect.height - y);
        if (width > 0 && height > 0) {
            graphics.drawRGB(rgbData, 0, scanlength, x, y, width, height, true);
        }
    }

    /**
     * MIDP drawRect covers width + 1 by height + 1 pixels, so both sizes are reduced first to give
     * an outline of exactly width by height.
     */
    public final void drawRectangle(int x, int y, int width, int height) {
        --width;
        --height;

        if (Config.softRotate90) {
            graphics.drawRect( Config.screenRect.height - 1 - y - height, x, height, width);
        } else {
            graphics.drawRect(x, y, width, height);
        }
    }

    /**
     * Text cannot be drawn in rotated mode and throws; otherwise the anchor argument is ignored
     * and 0 is passed.
     */
    public final void drawText(String text, int x, int y, int anchor) {
        if (Config.softRotate90) {
            throw new RuntimeException("drawString n/a");
        }
        graphics.drawString(text, x, y, 0);
    }
}
