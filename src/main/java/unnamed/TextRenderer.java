package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;

public final class TextRenderer
extends FontBase
{
    private static TextRenderer instance = null;

    private byte pageIndex = 0;

    private ImageHolder[] pages = null;

    private String[] charsets = null;
    private short[][] widths = null;

    public TextRenderer(byte unused) {
        pageIndex = 0;

        int pageLimit = 3;
        pages = new ImageHolder[pageLimit];
        charsets = new String[pageLimit];
        widths = new short[pageLimit][];

        if (instance == null) {
            instance = this;
        }
    }

    public static TextRenderer getInstance() { return TextRenderer.instance; }

    public final void loadFont(String fileName) {
        try {
            DataInputStream stream = new DataInputStream(Application.openDecodedResource(new StringBuffer().append(Game.catalog.basePath).append(fileName).toString()));
            int count = (int) stream.readByte();
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < count; i++) {
                text.append(stream.readChar());
            }
            charsets[pageIndex] = text.toString();
            System.gc();
            widths[pageIndex] = new short[count << 1];
            for (int i = 0; i < count; i++) {
                widths[pageIndex][i << 1] = stream.readShort();
                widths[pageIndex][(i << 1) + 1] = stream.readShort();
            }
            byte[] data = new byte[(int) stream.readShort()];
            stream.readFully(data);
            pages[pageIndex] = ResourceCache.createImage(data);
            if (pageIndex == 0) {
                super.lineHeight = (short) pages[0].image.getHeight();
                super.spacing = (short) (super.lineHeight >> 1);
            }
            stream.close();
            System.gc();
            pageIndex++;
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final short[] localize(short[] codes) {
        if (FontBase.mode == 0) {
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

    public final short sumWidth(short[] keys, int start, int end) {
        short width = 0;
        for (int i = start; i <= end; i++) {
            short ch;
            short index;
            if ((ch = keys[i]) == -1 || ch == -2 || ch == -3) {
                index = super.spacing;
            } else {
                index = widths[(byte) (ch >> 8)][((short) (ch & 0xFF) << 1) + 1];
            }
            width += index;
        }
        return width;
    }

    public final int charWidth(short i) {
        if (i == -1)
            return super.spacing;
        else if (i == -2)
            return 0;
        return widths[(byte) (i >> 8)][((short) (i & 0xFF) << 1) + 1];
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
                int page = pageIndex;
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

    public final String decode(short[] keys) {
        StringBuffer text = new StringBuffer(keys.length);
        for (int i = 0; i < keys.length; i++) {
            short ch;
            if ((ch = keys[i]) == -3) {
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

    public final void drawText(ClipGraphics g, int x, int y, short[] text, Sprite ampersandSprite, Rect ampersandSize, int typewriterOffset, int charsDrawn) {
        int x2 = x;
        for (int i = typewriterOffset; i <= charsDrawn; i++) {
            short ch;
            int width;
            if ((ch = text[i]) == -1) {
                width = super.spacing;
            } else if (ch == -2) {
                width = 0;
            } else if (ch == -3) {
                width = 0;
                i++;
                if (ampersandSprite != null) {
                    ampersandSprite.frame = text[i] - 271;
                    ampersandSprite.position.x = x2;
                    if (ampersandSize.height > super.lineHeight) {
                        ampersandSprite.position.y = y + super.lineHeight - ampersandSize.height;
                    } else {
                        ampersandSprite.position.y = y + (super.lineHeight - ampersandSize.height >> 1);
                    }
                    ampersandSprite.draw(g);
                    width = ampersandSize.width;
                }
            } else {
                byte page = (byte) (ch >> 8);
                short srcX;
                g.drawRegionSprite(pages[page], srcX = widths[page][(short) (ch & 0xFF) << 1], 0, width = widths[page][((short) (ch & 0xFF) << 1) + 1], super.lineHeight, 0, x2, y, 0);
            }
            x2 += width;
        }
    }

    public final void clear() { }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
