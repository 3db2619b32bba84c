/*
 * Bitmap font with up to three glyph pages, each added by loadFont. encode turns text into short
 * codes whose high byte is the page and low byte the charset index, with -1 for space or unfound
 * characters, -2 for '^' and -3 for '&'; widths, decoding and drawing read these codes back
 * through the same per-page metrics. The first instance built is what getInstance returns.
 */
package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;

public final class TextRenderer
extends FontBase
{
    private static TextRenderer instance = null;

    private byte pageCount = 0;

    private ImageHolder[] pages = null;

    private String[] charsets = null;
    /**
     * Two shorts per glyph: the even slot holds the glyph's x offset in the page image, the odd
     * slot its width and pen advance.
     */
    private short[][] glyphMetrics = null;

    public TextRenderer(byte unused) {
        pageCount = 0;

        int pageLimit = 3;
        pages = new ImageHolder[pageLimit];
        charsets = new String[pageLimit];
        glyphMetrics = new short[pageLimit][];

        if (instance == null) {
            instance = this;
        }
    }

    public static TextRenderer getInstance() { return TextRenderer.instance; }

    public final void loadFont(String fileName) {
        try {
            // Stream layout: a byte glyph count, that many chars, two shorts per glyph, a short
            // image length, then the image bytes.
            DataInputStream stream = new DataInputStream(Application.openDecodedResource(new StringBuffer().append(Game.catalog.basePath).append(fileName).toString()));
            int count = stream.readByte();
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < count; i++) {
                text.append(stream.readChar());
            }
            charsets[pageCount] = text.toString();
            System.gc();
            glyphMetrics[pageCount] = new short[count << 1];
            for (int i = 0; i < count; i++) {
                glyphMetrics[pageCount][i << 1] = stream.readShort();
                glyphMetrics[pageCount][(i << 1) + 1] = stream.readShort();
            }
            byte[] data = new byte[stream.readShort()];
            stream.readFully(data);
            pages[pageCount] = ResourceCache.createImage(data);
            // The first page fixes the line height and makes a space half as wide, e.g. a 16-pixel
            // image gives spaces of 8.
            if (pageCount == 0) {
                super.lineHeight = (short) pages[0].image.getHeight();
                super.spaceWidth = (short) (super.lineHeight >> 1);
            }
            stream.close();
            System.gc();
            pageCount++;
        }
        catch (Throwable e) {
            // Any failure is rethrown unchanged as an unchecked throw, and pageCount is not
            // advanced.
            throw rethrow(e);
        }
    }

    public final short[] recode(short[] codes) {
        // Texts already in this font's encoding are returned as the same array; otherwise they are
        // decoded by SystemFont and re-encoded here.
        if (FontBase.textsEncoding == 0) {
            return codes;
        }
        return encode(SystemFont.getInstance().decode(codes));
    }

    public final boolean isAmpersandCode(short code) {
        if (code == -3)
            return true;
        return false;
    }

    public final boolean isNewlineCode(short code) {
        if (code == -2)
            return true;
        return false;
    }

    public final boolean isSpaceCode(short code) {
        if (code == -1)
            return true;
        return false;
    }

    /**
     * Sums codes from start through end inclusive; all three special codes count as a space here.
     */
    public final short sumWidth(short[] codes, int start, int end) {
        short width = 0;
        for (int i = start; i <= end; i++) {
            short ch;
            short advance;
            if ((ch = codes[i]) == -1 || ch == -2 || ch == -3) {
                advance = super.spaceWidth;
            } else {
                // The high byte selects the page, and the low byte doubled plus one is the width
                // slot; code 0x0105 reads page 1, slot 11.
                advance = glyphMetrics[(byte) (ch >> 8)][((short) (ch & 0xFF) << 1) + 1];
            }
            width += advance;
        }
        return width;
    }

    public final int charWidth(short code) {
        if (code == -1)
            return super.spaceWidth;
        else if (code == -2)
            return 0;
        return glyphMetrics[(byte) (code >> 8)][((short) (code & 0xFF) << 1) + 1];
    }

    public final short[] encode(String src) {
        src = FontBase.toLowerCyrillic(src);
        short[] codes = new short[src.length()];
        int count = codes.length;
        chars:
        for (int i = 0; i < count; i++) {
            char ch;
            if ((ch = src.charAt(i)) == '^') {
                codes[i] = -2;
            } else if (ch == '&') {
                codes[i] = -3;
            } else {
                // characters missing from every page stay as spaces
                codes[i] = -1;
                // Pages are searched from the last loaded back to page 0, so a character found on
                // several pages takes the later one; e.g. index 3 on page 1 encodes as 259.
                int page = pageCount;
                int index;
                do {
                    page--;
                    if (page < 0)
                        continue chars;
                } while ((index = charsets[page].indexOf(ch)) == -1);
                codes[i] = (short) (index + (page << 8));
            }
        }
        return codes;
    }

    public final String decode(short[] codes) {
        StringBuffer text = new StringBuffer(codes.length);
        for (int i = 0; i < codes.length; i++) {
            short ch;
            if ((ch = codes[i]) == -3) {
                text.append('&');
            } else if (ch == -1) {
                text.append(' ');
            } else if (ch == -2) {
                text.append('\n');
            } else {
                text.append(charsets[(byte) (ch >> 8)].charAt((short) (ch & 0xFF)));
            }
        }
        return text.toString();
    }

    /**
     * Draws codes from start through end inclusive; -3 consumes the next code as an icon frame
     * (code minus 271), adding no width if there is no icon sprite.
     */
    public final void drawText(ClipGraphics g, int x, int y, short[] text, Sprite iconSprite, Rect iconBounds, int start, int end) {
        int penX = x;
        for (int i = start; i <= end; i++) {
            short ch;
            int width;
            if ((ch = text[i]) == -1) {
                width = super.spaceWidth;
            } else if (ch == -2) {
                width = 0;
            } else if (ch == -3) {
                width = 0;
                i++;
                if (iconSprite != null) {
                    iconSprite.frame = text[i] - 271;
                    iconSprite.position.x = penX;
                    if (iconBounds.height > super.lineHeight) {
                        iconSprite.position.y = y + super.lineHeight - iconBounds.height;
                    } else {
                        iconSprite.position.y = y + (super.lineHeight - iconBounds.height >> 1);
                    }
                    iconSprite.draw(g);
                    width = iconBounds.width;
                }
            } else {
                byte page = (byte) (ch >> 8);
                // Copies a glyph-wide, line-tall region from the page image and records that width
                // for the pen advance.
                g.drawRegionSprite(pages[page], glyphMetrics[page][(short) (ch & 0xFF) << 1], 0, width = glyphMetrics[page][((short) (ch & 0xFF) << 1) + 1], super.lineHeight, 0, penX, y, 0);
            }
            penX += width;
        }
    }

    public final void clear() { }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
