/*
 * Measures and draws short-code text with the device's small plain monospace font, where '^' is a
 * line break and '&' plus a digit code is an inline sprite icon. encode and recode build the code
 * arrays, sumWidth and charWidth give layout widths, and drawText renders a code range. The first
 * instance constructed is the one getInstance returns.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class SystemFont extends FontBase {
  /**
   * Set only by the first constructor call; getInstance builds one when it is still null.
   */
  private static SystemFont instance = null;
  private Font font = null;

  public SystemFont() {
    font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    lineHeight = (short) font.getHeight();
    spaceWidth = (short) font.charWidth(' ');

    if (instance == null) {
      instance = this;
    }
  }

  public static SystemFont getInstance() {
    if (instance == null) {
      return new SystemFont();
    } else {
      return instance;
    }
  }

  /**
   * Codes already in encoding 1 come back as they are; otherwise TextRenderer decodes them to a
   * String and encode rebuilds them.
   */
  public final short[] recode(short[] text) {
    if (textsEncoding == 1) {
      return text;
    }
    else {
      return encode(
        TextRenderer.getInstance().decode(text)
      );
    }
  }

  public final boolean isAmpersandCode(short code) {
    if (code == '&') {
      return true;
    }
    return false;
  }

  public final boolean isNewlineCode(short code) {
    if (code == '^') {
      return true;
    }
    return false;
  }

  public final boolean isSpaceCode(short code) {
    if (code == ' ') {
      return true;
    }
    return false;
  }

  /**
   * Both ends are inclusive. An '&' skips the code after it and adds zero, '^' adds zero, and a
   * space adds spaceWidth, e.g. codes a,&,2,b give width(a)+width(b).
   */
  public final short sumWidth(short[] text, int start, int end) {
    int index;
    char c;
    short width;
    short w;

    width = 0;
    index = start;

    while (index <= end) {
      if ((c = (char)text[index]) != ' ' && c != '^' && c != '&') {
        w = (short)font.charWidth(c);
      }
      else {
        if (c == '&') {
          index++;
          w = 0;
        }
        else {
          w = c == '^' ? 0 : spaceWidth;
        }
      }
      width += w;
      index++;
    }

    return width;
  }

  public final int charWidth(short code) {
    if (code == ' ') {
      return spaceWidth;
    }
    else if (code == '^') {
      return 0;
    }
    return font.charWidth((char)code);
  }

  public final short[] encode(String value) {
    short[] chars;
    int length;
    int i;
    String lowered;

    lowered = toLowerCyrillic(value);
    length = lowered.length();
    chars = new short[length];

    for (i = 0; i < length; i++) {
      chars[i] = (short)lowered.charAt(i);
    }

    return chars;
  }

  public final String decode(short[] text) {
    int i;
    char c;
    StringBuffer buffer = new StringBuffer(text.length);

    for (i = 0; i < text.length; i++) {
      if ((c = (char)text[i]) == '^') {
        buffer.append('\n');
      }
      else {
        buffer.append(c);
      }
    }

    return buffer.toString();
  }

  public final void drawText(
    ClipGraphics g,
    int x,
    int y,
    short[] text,
    Sprite sprite,
    Rect rect,
    int start,
    int end
  ) {
    int i;
    char c;
    int penX = x;
    StringBuffer buffer;
    int w;

    g.graphics.setFont(font);
    g.setColor(0xffffff);
    buffer = new StringBuffer();

    for (i = start; i <= end; i++) {
      c = (char)text[i];
      w = 0;

      if (c == '^' || c == '&') {
        if (c == '&') {
          // Flush the characters collected before the icon, then start the next run just past the
          // icon's width.
          g.drawText(buffer.toString(), x, y, 0);
          x = penX + rect.width;
          buffer.delete(0, buffer.length());

          // The code after '&' is the frame as a digit, e.g. '3' selects frame 3.
          i++;
          sprite.frame = text[i] - '0';
          sprite.position.x = penX;
          // Icons taller than a line are bottom-aligned with it and shorter ones centred, e.g.
          // lineHeight 12 and height 8 place the icon 2 pixels down.
          if (rect.height > this.lineHeight) {
            sprite.position.y = y + this.lineHeight - rect.height;
          } else {
            sprite.position.y = y + ((this.lineHeight - rect.height) >> 1);
          }
          sprite.draw(g);

          w = rect.width;
        }
      }
      else {
        buffer.append(c);
        w = this.font.charWidth(c);
      }

      penX += w;
    }

    // Draws what is left after the last icon, or the whole range when there was none.
    g.drawText(buffer.toString(), x, y, 0);
  }

  public final void clear() {
    font = null;
  }
}
