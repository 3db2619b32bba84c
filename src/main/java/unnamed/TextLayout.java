/*
 * Breaks a string of font codes into lines no wider than a given width and draws them aligned.
 * Constructors and setText encode the text through a FontBase and wrap at the screen width, while
 * appending rewraps at the last width. wrap fills lines with start, end and width rows, which
 * drawLines hands to the font's drawText along with the optional icon sprite.
 */
package unnamed;

public final class TextLayout {
  // Each row: [start index][end index][pixel width]
  public short[][] lines = null;
  private FontBase font = null;

  /**
   * Created only when both a data name and an image name are given; its frame 0 width is the width
   * of every '&' icon, otherwise an icon counts as two spaces.
   */
  private Sprite iconSprite = null;
  private Rect iconBounds = null;

  private short[] text = null;
  private int width = 0;
  private int height = 0;

  public TextLayout() {
    init(ResourceCache.texts, new short[0], null, null);
  }

  /**
   * An index of -1 gives empty text; any other index selects an entry of ResourceCache.textIndex,
   * recoded for the shared font.
   */
  public TextLayout(int index) {
    if (index == -1) {
      init(ResourceCache.texts, new short[0], null, null);
    }
    else {
      init(ResourceCache.texts, ResourceCache.texts.recode(ResourceCache.textIndex[index]), null, null);
    }
  }

  public TextLayout(String value) {
    if (value == null) {
      value = new String();
    }
    init(ResourceCache.texts, ResourceCache.texts.encode(value), null, null);
  }

  public TextLayout(int index, String dataName, String imageName) {
    if (index == -1) {
      init(ResourceCache.texts, new short[0], dataName, imageName);
    }
    else {
      init(ResourceCache.texts, ResourceCache.texts.recode(ResourceCache.textIndex[index]), dataName, imageName);
    }
  }

  public TextLayout(String value, String dataName, String imageName) {
    if (value == null) {
      value = new String();
    }
    init(ResourceCache.texts, ResourceCache.texts.encode(value), dataName, imageName);
  }

  public TextLayout(FontBase font, String value, String dataName, String imageName) {
    if (value == null) {
      value = new String();
    }
    init(font, font.encode(value), dataName, imageName);
  }

  private void init(FontBase font, short[] text, String dataName, String imageName) {
    this.font = font;
    this.text = text;
    if (dataName != null && imageName != null) {
      this.iconSprite = new Sprite(dataName, imageName);
      this.iconBounds = iconSprite.getFrameBounds(0);
    }
    wrap(Config.screenRect.width);
  }

  public final void setText(String value) {
    if (value == null) {
      value = new String();
    }
    text = font.encode(value);
    wrap(Config.screenRect.width);
  }

  public final void appendLayout(TextLayout other) {
    appendCodes(other.text);
  }

  public final void appendText(String value) {
    appendCodes(font.encode(value));
  }

  public final void appendCodes(short[] extra) {
    short[] merged = new short[text.length + extra.length];
    System.arraycopy(text, 0, merged, 0, text.length);
    System.arraycopy(extra, 0, merged, text.length, extra.length);
    text = merged;
    // Rewraps at the width of the last wrap, not the screen width.
    wrap(width);
  }

  /**
   * Needs maxWidth of at least one space width. A word that overflows moves whole to the next
   * line; a word wider than maxWidth on its own is split where it overflowed.
   */
  public final void wrap(int maxWidth) {
    int lineCount = 0;
    int lineWidth = 0;
    int overflow = 0;
    boolean lineEnd = false;
    short lineStart = -1;
    short lineBreak = -1;

    if (maxWidth < font.spaceWidth) {
      throw new RuntimeException("To small width for resize text (" + maxWidth + ").");
    }

    width = maxWidth;
    // One zero row so empty text still has a line; rows grow ten at a time and are trimmed after
    // the loop.
    lines = new short[][] { { 0, 0, 0 } };

    for (short pos = 0; pos < text.length; pos++) {
      short ch = text[pos];

      if (lineStart == -1) {
        // After a line ended by overflow, the next line's leading spaces are skipped.
        if (overflow != 0 && font.isSpaceCode(ch)) continue;
        overflow = 0;

        lineStart = pos;
        lineWidth = 0;
      }

      if (font.isNewlineCode(ch)) {
        // A break ends the line at the code before it when that is not a space or break; otherwise
        // the last word end is kept, and a line with none ends at its own start.
        if (pos > 0 && !font.isNewlineCode(text[pos - 1]) && !font.isSpaceCode(text[pos - 1])) {
          lineBreak = (short)(pos - 1);
        }
        if (lineBreak == -1) {
          lineBreak = lineStart;
        }
        lineEnd = true;
      }
      else {
        boolean tag = font.isAmpersandCode(ch);
        boolean space = font.isSpaceCode(ch);
        int advance;

        if (tag) {
          // Step over the icon's frame digit, which has no width of its own.
          pos++;
          if (iconSprite == null) {
            advance = font.spaceWidth << 1;
          }
          else {
            advance = iconBounds.width;
          }
        }
        else {
          advance = font.charWidth(text[pos]);
        }

        lineWidth += advance;

        if (lineWidth > maxWidth) {
          lineEnd = true;
          overflow = 1;

          // With no word end seen yet, or overflow on a space, end the line one code back and let
          // the loop resume from there.
          if (lineBreak == -1 || space) {
            pos--;
            lineBreak = pos;
          }
          else {
            int scanWidth = 0;
            boolean scanDone = false;

            // Measure the word after the last word end, skipping spaces before it and stopping at
            // a space, a break or once it reaches maxWidth.
            for (int scanIndex = (lineBreak != -1) ? lineBreak + 1 : 0; scanIndex < text.length && scanWidth < maxWidth; scanIndex++) {
              if (!scanDone) {
                if (!font.isSpaceCode(text[scanIndex])) {
                  scanDone = true;
                }
              }
              else if (font.isAmpersandCode(text[scanIndex])) {
                scanIndex++;
                if (iconSprite == null) {
                  scanWidth += font.spaceWidth << 1;
                }
                else {
                  scanWidth += iconBounds.width;
                }
              }
              else {
                if (font.isNewlineCode(text[scanIndex]) || font.isSpaceCode(text[scanIndex])) {
                  break;
                }
                scanWidth += font.charWidth(text[scanIndex]);
              }
            }

            // A word too wide for any line is cut just before the overflowing code, stepping back
            // past the '&' for an icon; otherwise rewind to the last word end so the word starts
            // the next line.
            if (scanWidth > maxWidth) {
              pos--;
              if (tag) pos--;
              lineBreak = pos;
            }
            else {
              pos = lineBreak;
            }
          }
        }
        else {
          if (!space) {
            // A non-space code followed by a space, or the last code, is a possible break point.
            if (pos == text.length - 1 || (pos < text.length - 1 && font.isSpaceCode(text[pos + 1]))) {
              lineBreak = pos;
            }
          }
        }

        if (pos == text.length - 1 && lineStart != -1) {
          lineEnd = true;
        }
      }

      if (lineEnd) {
        if (lineCount >= lines.length) {
          growLines(lines.length + 10);
        }
        lines[lineCount][0] = lineStart;
        lines[lineCount][1] = lineBreak;
        // Measured from the stored range, so spaces after the break point are not counted.
        lines[lineCount][2] = font.sumWidth(text, lines[lineCount][0], lines[lineCount][1]);

        lineCount++;
        lineStart = -1;
        lineBreak = -1;
        lineEnd = false;
      }
    }

    if (lines.length > 1 && lineCount < lines.length) {
      growLines(lineCount);
    }

    // A single line keeps the running width. Several lines have one pixel between them, e.g. 3
    // lines of height 10 give 32.
    if (lines.length == 1) {
      lines[0][2] = (short) lineWidth;
      height = font.lineHeight;
    } else {
      height = lines.length * font.lineHeight + (lines.length - 1);
    }
  }

  private void growLines(int count) {
    short[][] grown = new short[count][3];

    if (grown.length > lines.length) {
      System.arraycopy(lines, 0, grown, 0, lines.length);
    } else {
      System.arraycopy(lines, 0, grown, 0, grown.length);
    }

    lines = grown;
  }

  public final int getWidth() {
    return width;
  }

  public final int getLineWidth(int index) {
    return lines[index][2];
  }

  public final int getHeight() {
    return height;
  }

  /**
   * lineCount counts the lines after the first, e.g. 2 means three lines: 3 * lineHeight + 2.
   */
  public final int getBlockHeight(int index, int lineCount) {
    int count = lineCount + 1;

    return count * font.lineHeight + ((count > 1) ? count - 1 : 0);
  }

  public final String toString() {
    return font.decode(text);
  }

  public final void draw(ClipGraphics g, int x, int y, int align) {
    drawLines(g, x, y, 0, lines.length - 1, align);
  }

  public final void drawLines(ClipGraphics g, int x, int y, int from, int to, int align) {
    if (text.length == 0) return;

    for (int line = from; line <= to; line++) {
      int row = line - from;
      int offset = 0;

      // Align 0 centres within the wrapped width, 2 right-aligns, and any other value leaves the
      // line at x.
      if (align == 0) {
        offset = (width - lines[line][2]) >> 1;
      }
      else if (align == 2) {
        offset = width - lines[line][2];
      }

      // Rows after the first get row - 1 extra pixels, e.g. row 2 with lineHeight 10 is drawn at y
      // + 21.
      font.drawText(
        g,
        x + offset,
        y + row * font.lineHeight + ((row > 0) ? (row - 1) : 0),
        text,
        this.iconSprite,
        this.iconBounds,
        lines[line][0],
        lines[line][1]
      );
    }
  }
}
