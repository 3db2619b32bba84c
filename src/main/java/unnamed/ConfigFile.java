/*
 * Parses key-value resource files into an in-memory table and answers typed lookups on it. load
 * reads one byte per character and loadUtf two bytes per character; both read lines ending in '\r'
 * plus one more character, split each line at the first delimiter, and store key and value. get
 * returns the raw string, getRequired throws when the key is absent, getInt falls back to a
 * default, and getArray splits the value at ';'. A file that cannot be opened or read is reported
 * with a stack trace and yields whatever was read before the failure.
 */
package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;

public final class ConfigFile {

    private ObjectList config = null;
    private String fileName = null;

    // load content of the file; lines are always split at '='
    public static ConfigFile load(String resName, char keyValueDelimiter) {
        ConfigFile that = new ConfigFile(resName);
        DataInputStream in = null;

        try {
            that.config.clear();
            in = new DataInputStream(Application.openDecodedResource(that.fileName));

            boolean isEndOfStream = false;
            while (!isEndOfStream) {
                // read string
                StringBuffer str = new StringBuffer();
                int i = 0;
                int delimiterIndex = -1;
                try {
                    char ch;
                    // Each byte becomes one char, and the line ends at '\r'. Only the first '=' is
                    // recorded, so "a=b=c" gives key "a" and value "b=c".
                    while ((ch = (char) in.readByte()) != '\r') { // read stream to \13
                        if ((ch == '=') && (delimiterIndex == -1)) {
                            delimiterIndex = i;
                        }
                        str.append(ch);
                        i++;
                    }
                    // The byte after '\r' is dropped as the '\n'.
                    in.readByte(); // read extra \n
                } catch (Exception e) {
                    isEndOfStream = true;
                }
                // A line with no '=' is split at index 0, giving key "" and the text from the
                // second character as the value; "abc" stores "bc" under "".
                if (delimiterIndex == -1) {
                    delimiterIndex = 0;
                }
                // A blank line, where '\r' comes first, leaves the buffer empty and is skipped.
                if (str.length() > 0) {
                    // put to config
                    String s = str.toString();
                    that.config.put(s.substring(0, delimiterIndex), s.substring(delimiterIndex + 1));
                }
            }

            // close flow
            try {
                in.close();
                System.gc();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return that;
    }

    // load content of a UTF-16 file; lines are always split at ':'
    public static ConfigFile loadUtf(String resName, char keyValueDelimiter) {
        ConfigFile that = new ConfigFile(resName);
        DataInputStream in = null;

        try {
            that.config.clear();
            in = new DataInputStream(Application.openDecodedResource(that.fileName));

            boolean isEndOfStream = false;
            // readChar takes two bytes, high byte first, so the file is read as big-endian UTF-16.
            // The first char is dropped as the byte-order mark.
            in.readChar(); // skip unicode marker
            while (!isEndOfStream) {
                // read string
                StringBuffer str = new StringBuffer();
                int i = 0;
                int delimiterIndex = -1;
                try {
                    char ch;
                    while ((ch = in.readChar()) != '\r') { // read stream to \13
                        if ((ch == ':') && (delimiterIndex == -1)) {
                            delimiterIndex = i;
                        }
                        str.append(ch);
                        i++;
                    }
                    in.readChar(); // read extra \n
                } catch (Exception e) {
                    isEndOfStream = true;
                }
                if (delimiterIndex == -1) {
                    delimiterIndex = 0;
                }
                if (str.length() > 0) {
                    // put to config
                    String s = str.toString();
                    // Unlike load, the value is trimmed of surrounding whitespace; the key is not
                    // trimmed.
                    that.config.put(s.substring(0, delimiterIndex), s.substring(delimiterIndex + 1).trim());
                }
            }

            // close flow
            try {
                in.close();
                System.gc();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return that;
    }

    private ConfigFile(String resName) {
        fileName = resName;
        config = new ObjectList((byte) 5, (byte) 5, 25);
    }

    public final String get(String key) {
        return (String) config.get(key);
    }

    /**
     * Sizes the result by counting ';', then fills it from the end by taking the text after the
     * last ';' and cutting it off. "en;ru;de" gives ["en", "ru", "de"], "a;" gives ["a", ""], and
     * an empty value returns null.
     */
    public final String[] getArray(String key) {
        String s = get(key);
        int stringCount = 1;
        int stringSize;
        if ((stringSize = s.length()) == 0) {
            return null;
        }
        int i;
        for (i = 0; i < stringSize; i++) {
            if (s.charAt(i) == ';') {
                stringCount++;
            }
        }
        String[] resultStrings = new String[stringCount];
        for (i = stringCount; --i > 0;) {
            resultStrings[i] = s.substring((s.lastIndexOf(';')) + 1);
            s = s.substring(0, s.lastIndexOf(';'));
        }
        resultStrings[0] = s;
        return resultStrings;
    }

    public final String getRequired(String key) {
        String s;
        if ((s = (String) config.get(key)) == null) {
            throw new RuntimeException(new StringBuffer().append("ConfigFile.getParamUnsafe: parametr ").append(key).append("not exist in ").append(fileName).toString());
        }
        return s;
    }

    /**
     * Returns defaultValue when the key is absent or its text is not a decimal int, for example
     * "12x".
     */
    public final int getInt(String key, int defaultValue) {
        String s;
        // если такого параметра нет, то возвращаем дефаутное значение
        if ((s = (String) config.get(key)) == null) {
            return defaultValue;
        }
        int i;
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) { // NumberFormatException
            i = defaultValue;
        }
        return i;
    }
}
