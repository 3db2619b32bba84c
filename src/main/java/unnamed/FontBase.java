/*
 * Declares the operations every font implements on text stored as arrays of short glyph codes:
 * encoding, measuring and drawing. It also provides two shared helpers, a static texts encoding
 * set through setTextsEncoding and a Cyrillic lowercasing routine.
 */
package unnamed;

// base abstract class for fonts
public abstract class FontBase {

    /**
     * Shared by all font instances, so setTextsEncoding changes it for every font at once.
     */
    protected static byte textsEncoding = 0;

    short lineHeight = 0;

    public short spaceWidth = 0;

    protected abstract short[] recode(short[] codes);

    public abstract boolean isAmpersandCode(short code);

    public abstract boolean isNewlineCode(short code);

    public abstract boolean isSpaceCode(short code);

    public abstract short sumWidth(short[] str, int first, int last);

    public abstract int charWidth(short ch);

    public abstract short[] encode(String str);

    public abstract String decode(short[] codes);

    public abstract void drawText(ClipGraphics g, int x, int y, short[] text,
    Sprite iconSprite, Rect iconBounds, int start, int end);

    public abstract void clear();

    public static void setTextsEncoding(byte encoding) {
        textsEncoding = encoding;
    }

    // upper to lower case pairs of Cyrillic letters
    private static char[][] cyrillicCases = {
        {'\u0419', '\u0439'}, {'\u0426', '\u0446'}, {'\u0423', '\u0443'}, {'\u041a', '\u043a'}, {'\u0415', '\u0435'},
        {'\u041d', '\u043d'}, {'\u0413', '\u0433'}, {'\u0428', '\u0448'}, {'\u0429', '\u0449'}, {'\u0417', '\u0437'},
        {'\u0425', '\u0445'}, {'\u042a', '\u044a'}, {'\u0424', '\u0444'}, {'\u042b', '\u044b'}, {'\u0412', '\u0432'},
        {'\u0410', '\u0430'}, {'\u041f', '\u043f'}, {'\u0420', '\u0440'}, {'\u041e', '\u043e'}, {'\u041b', '\u043b'},
        {'\u0414', '\u0434'}, {'\u0416', '\u0436'}, {'\u042d', '\u044d'}, {'\u042f', '\u044f'}, {'\u0427', '\u0447'},
        {'\u0421', '\u0441'}, {'\u041c', '\u043c'}, {'\u0418', '\u0438'}, {'\u0422', '\u0442'}, {'\u042c', '\u044c'},
        {'\u0411', '\u0431'}, {'\u042e', '\u044e'}, {'\u0401', '\u0451'}
    };

    /**
     * Lowercases with String.toLowerCase, then maps each character through cyrillicCases,
     * searching the 33 pairs linearly. An upper-case letter from the table is replaced by its
     * pair; other characters pass through unchanged.
     */
    public static String toLowerCyrillic(String str) {
        String s = str.toLowerCase();
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Stops at the first match, so each character is replaced at most once.
            for (int j = 0; j < cyrillicCases.length; j++) {
                if (c == cyrillicCases[j][0]) {
                    c = cyrillicCases[j][1];
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
