/*
 * Keeps a name-keyed cache of loaded PNG images, palette-swapped images and sprite data, loaded in
 * steps from a queue of wanted file names. Callers queue names, then call loadStep repeatedly (or
 * loadAll): each step first drops cached entries whose names are no longer queued, detaching them
 * from registered sprites, then loads at most one missing file. usedBytes and peakBytes estimate
 * image memory at two bytes per pixel, added on load and subtracted on eviction. The class also
 * reads the per-language text index and length-prefixed strings.
 */
package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Caches loaded image and data resources and holds the text index.
public final class ResourceCache {

  // Text resources released together with the cache.
  public static FontBase texts = null;
  /**
   * Cleared together with texts by release.
   */
  public static FontBase fallbackTexts = null;

  // Text index read from the texts file, one short array per group.
  public static short[][] textIndex = null;

  public static long loadTime = 0L;

  // Runtime state for cached resources and pending loads.
  private static long usedBytes = 0L;
  /**
   * Highest value usedBytes has reached; only ever raised.
   */
  private static long peakBytes = 0L;
  /**
   * Maps each loaded file name (or "image|palette" key) to an ImageHolder or SpriteData.
   */
  private static ObjectList fileCache = new ObjectList((byte) 5, (byte) 5, 50);
  /**
   * Names that should stay cached; loadStep evicts any cached name missing here, so clearPending
   * followed by a step empties the cache.
   */
  private static ObjectList pendingFiles = new ObjectList((byte) 3, (byte) 5, 50);
  /**
   * Sprites registered here have their image or data reference cleared when the cached object they
   * point to is evicted.
   */
  private static ObjectList sprites = new ObjectList((byte) 3, (byte) 5, 50);
  /**
   * Built lazily by loadPaletteImage and reused for every later palette image.
   */
  private static int[] crcTable;

  public static void addSprite(Sprite sprite) {
    sprites.add(sprite);
  }

  public static void clearPending() {
    pendingFiles.clear();
  }

  /**
   * Duplicate names are skipped, so each name is queued once.
   */
  public static void queueFile(String fileName) {
    if (!pendingFiles.contains(fileName)) {
      pendingFiles.add(fileName);
    }
  }

  public static void queueFiles(String[] fileNames) {
    for (int index = 0; index < fileNames.length; ++index) {
      if (!pendingFiles.contains(fileNames[index])) {
        pendingFiles.add(fileNames[index]);
      }
    }
  }

  private static Object loadFile(String fileName) {
    System.gc();
    Object object;
    // The extension test ignores case; PNGs come either from the decoded resource stream or from
    // the "/res/" path depending on Config.useStreamToCreateImage.
    if (fileName.toLowerCase().endsWith(".png")) {
      try {
        if (Config.useStreamToCreateImage) {
          InputStream stream = Application.openDecodedResource(fileName);
          object = new ImageHolder();
          ((ImageHolder) object).image = Image.createImage(stream);
          stream.close();
          trackImageSize((ImageHolder) object);
        } else {
          String resourcePath = "/res/" + fileName;
          object = new ImageHolder();
          ((ImageHolder) object).image = Image.createImage(resourcePath);
          trackImageSize((ImageHolder) object);
        }
      } catch (Exception cause) {
        throw new RuntimeException("Cache.loadFile fail " + fileName + "\n" + cause);
      }
    } else if (fileName.toLowerCase().endsWith(".bin")) {
      object = new SpriteData(fileName);
    } else {
      // Only .png and .bin are accepted here; .act keys are handled by loadStep itself.
      throw new RuntimeException("Not implemented yet.");
    }

    return object;
  }

  private static void trackImageSize(ImageHolder cachedImage) {
    // Estimate of two bytes per pixel: a 100x50 image adds 10000.
    usedBytes += (cachedImage.image.getWidth() * cachedImage.image.getHeight() << 1);
    if (peakBytes < usedBytes) {
      peakBytes = usedBytes;
    }
  }

  public static void loadAll() {
    int progress;
    do {
      progress = loadStep();
    } while (progress < 100);
  }

  // Evicts cached files that are no longer queued, then loads at most one missing
  // queued file; returns the load progress in percent.
  public static int loadStep() {
    int keyIndex;
    String key;
    keyIndex = 0;
    // No increment after a removal, because removeAt and compact shift the next key into the
    // current slot.
    while (keyIndex < fileCache.count) {
      key = (String) fileCache.keys()[keyIndex];
      if (!pendingFiles.contains(key)) {
        Object object;
        if ((object = fileCache.get(key)) instanceof ImageHolder) {
          // Subtracts the same estimate trackImageSize added when the image was loaded.
          usedBytes -= (((ImageHolder) object).image.getWidth()
                  * ((ImageHolder) object).image.getHeight() << 1);

          for (int entryIndex = 0; entryIndex < sprites.count; ++entryIndex) {
            Sprite sprite = (Sprite) sprites.items()[entryIndex];
            if (sprite.image == object) {
              sprite.image = null;
              // A sprite stays registered while it still holds the other reference; it is dropped
              // from the list only once both are null, and entryIndex steps back to revisit the
              // shifted slot.
              if (sprite.image == null && sprite.data == null) {
                sprites.removeAt(entryIndex);
                --entryIndex;
                System.gc();
              }
            }
          }
        } else if (object instanceof SpriteData) {
          for (int entryIndex = 0; entryIndex < sprites.count; ++entryIndex) {
            Sprite sprite = (Sprite) sprites.items()[entryIndex];
            if (sprite.data == object) {
              sprite.data = null;
              if (sprite.image == null && sprite.data == null) {
                sprites.removeAt(entryIndex);
                --entryIndex;
                System.gc();
              }
            }
          }
        } else if (object != null) {
          throw new RuntimeException("Unknown class removeFile(" + key + "), " + object);
        }

        fileCache.removeAt(fileCache.indexOf(key));
        fileCache.compact();
        System.gc();
        continue;
      }
      ++keyIndex;
    }

    System.gc();

    // Loads only the first queued name not yet cached, then breaks, so each call does at most one
    // load.
    for (keyIndex = 0; keyIndex < pendingFiles.count; ++keyIndex) {
      key = (String) pendingFiles.items()[keyIndex];
      if (!fileCache.containsKey(key)) {
        ImageHolder cachedImage;
        // An .act key has the form "image|palette"; both halves are lowercased before opening,
        // while the cache keeps the key as given.
        if (key.toLowerCase().endsWith(".act")) {
          try {
            String lowercaseName = key.toLowerCase();
            int separatorIndex = lowercaseName.indexOf("|");
            cachedImage = loadPaletteImage(lowercaseName.substring(0, separatorIndex),
                    lowercaseName.substring(separatorIndex + 1, lowercaseName.length()));
            fileCache.put(key, cachedImage);
          } catch (Exception cause) {
            throw new RuntimeException("Not cached: " + key + "\n" + cause);
          }

          System.gc();
          break;
        }

        if (key.toLowerCase().endsWith(".png")) {
          try {
            fileCache.put(key, loadFile(key));
          } catch (Exception cause) {
            throw new RuntimeException("Not cached: " + key + "\n" + cause);
          }

          System.gc();
          break;
        }

        // Names with any other extension abort loading with an exception.
        if (!key.toLowerCase().endsWith(".bin")) {
          throw new RuntimeException("Not implemented yet. Name = " + key);
        }

        try {
          fileCache.put(key, loadFile(key));
        } catch (Exception cause) {
          throw new RuntimeException("Not cached: " + key + "\n" + cause);
        }

        System.gc();
        break;
      }
    }

    if (pendingFiles.count == 0) {
      return 100;
    }

    // keyIndex is where the loop stopped: the count when everything was cached, giving 100 only
    // below. With 4 queued names and the load at index 3, this returns 75; the next call finds all
    // cached and returns 100, which is what loadAll waits for.
    return keyIndex * 100 / pendingFiles.count;
  }

  public static Object getFile(String fileName) {
    if (fileCache == null) {
      throw new RuntimeException("Cache.getFile: list is null.");
    }
    return fileCache.get(fileName);
  }

  /**
   * Releases sound and clears both text sets; cached files are not touched here.
   */
  public static void release() {
    SoundPlayer.release();

    if (texts != null) {
      texts.clear();
    }

    if (fallbackTexts != null) {
      fallbackTexts.clear();
    }
  }

  /**
   * Creates an image from embedded bytes and updates resource accounting.
   */
  public static ImageHolder createImage(byte[] imageBytes) {
    ImageHolder cachedImage;
    try {
      System.gc();
      trackImageSize(cachedImage = ImageHolder.create(imageBytes, 0, imageBytes.length));
    } catch (Exception cause) {
      throw new RuntimeException("Cache.createImege: can't create " + imageBytes.length + " bytes.");
    }

    return cachedImage;
  }

  /**
   * File layout: one encoding byte, a short group count, then per group a short entry count
   * followed by that many shorts; the file name uses the current language code.
   */
  public static void loadTexts() throws IOException {
    DataInputStream inputStream =
            new DataInputStream(
                    Application.openDecodedResource(
                            "texts_" + Config.languageCodes[Config.languageIndex] + ".bin"));

    FontBase.setTextsEncoding(inputStream.readByte());
    int textGroups = inputStream.readShort();
    textIndex = new short[textGroups][];

    for (int groupIndex = 0; groupIndex < textIndex.length; ++groupIndex) {
      int subtextCount = inputStream.readShort();
      textIndex[groupIndex] = new short[subtextCount];

      for (int subtextIndex = 0; subtextIndex < subtextCount; ++subtextIndex) {
        textIndex[groupIndex][subtextIndex] = inputStream.readShort();
      }
    }

    inputStream.close();
  }

  // Copies a palette into the PLTE chunk of a PNG byte stream, rewrites the chunk CRC
  // and builds the image.
  private static ImageHolder loadPaletteImage(String imageResource, String paletteResource) {
    InputStream imageStream = null;

    int imageDataLength = 0;
    try {
      // Buffers are sized from available(), so the whole resource must be reported as available at
      // once.
      byte[] imageData = new byte[(imageStream = Application.openDecodedResource(imageResource)).available()];

      int imageByteIndex;
      for (imageByteIndex = 0; imageByteIndex < imageData.length; ++imageByteIndex) {
        imageData[imageDataLength++] = (byte) imageStream.read();
      }

      imageStream.close();

      byte[] paletteData = new byte[(imageStream = Application.openDecodedResource(paletteResource)).available()];

      int paletteDataLength = 0;
      for (imageByteIndex = 0; imageByteIndex < paletteData.length; ++imageByteIndex) {
        paletteData[paletteDataLength++] = (byte) imageStream.read();
      }

      imageStream.close();
      byte[] pltePattern = new byte[]{80, 76, 84, 69};
      int plteOffset = 0;

      int patch;
      int chunkStart = 0;
      // For each offset the inner loop resets plteOffset to 0 on any byte mismatch, so a nonzero
      // value marks where the chunk type starts.
      for (patch = 0; patch < imageDataLength - 4; ++patch) {
        plteOffset = patch;

        for (chunkStart = 0; chunkStart < 4; ++chunkStart) {
          if (imageData[patch + chunkStart] != pltePattern[chunkStart]) {
            plteOffset = 0;
          }
        }

        if (plteOffset != 0) {
          // Reads only the two low bytes of the big-endian chunk length that precedes the type,
          // e.g. 0x00 0x30 gives 48 bytes, i.e. 16 RGB entries.
          chunkStart = (imageData[plteOffset - 1] & 255) + ((imageData[plteOffset - 2] & 255) << 8);
          break;
        }
      }

      if (plteOffset > 0) {
        plteOffset += 4;

        // Copies three bytes per entry from the palette file, which must hold at least the chunk
        // length in bytes.
        for (patch = plteOffset; patch < plteOffset + chunkStart; patch += 3) {
          imageData[patch] = paletteData[patch - plteOffset];
          imageData[patch + 1] = paletteData[patch - plteOffset + 1];
          imageData[patch + 2] = paletteData[patch - plteOffset + 2];
        }

        // chunkStart now points at the CRC after the data, and patch is the count of bytes the CRC
        // covers (type plus data). With the type at 37 and length 48: data at 41, CRC over 52
        // bytes from 37, written at 89 to 92.
        chunkStart = plteOffset + chunkStart;
        patch = chunkStart - plteOffset + 4;
        int checksumStart = plteOffset - 4;
        byte[] checksumData = imageData;

        // Build the CRC-32 table on first use.
        if (crcTable == null) {
          crcTable = new int[256];

          for (int tableIndex = 0; tableIndex < 256; ++tableIndex) {
            int tableEntry = tableIndex;
            int tableBit = 8;

            while (--tableBit >= 0) {
              if ((tableEntry & 1) != 0) {
                tableEntry = -306674912 ^ tableEntry >>> 1;
              } else {
                tableEntry >>>= 1;
              }
            }

            crcTable[tableIndex] = tableEntry;
          }
        }

        // Standard CRC-32 steps: start with all bits set, process one byte per table lookup, then
        // complement the result.
        int crcState = 0xFFFFFFFF;

        while (--patch >= 0) {
          crcState = crcTable[(crcState ^ checksumData[checksumStart++]) & 255] ^ crcState >>> 8;
        }

        // Masks to 32 bits so the unsigned value can be split into four big-endian bytes.
        long crc = ~crcState & 4294967295L;
        imageData[chunkStart++] = (byte) (crc >>> 24 & 255L);
        imageData[chunkStart++] = (byte) (crc >>> 16 & 255L);
        imageData[chunkStart++] = (byte) (crc >>> 8 & 255L);
        imageData[chunkStart] = (byte) (crc & 255L);
      }

      ImageHolder cachedImage;
      // Palette images are counted in usedBytes like plain PNGs, so eviction can subtract them the
      // same way.
      trackImageSize(
              cachedImage = ImageHolder.create(imageData, 0, imageDataLength));
      System.gc();
      return cachedImage;
    } catch (Exception cause) {
      cause.printStackTrace();
      throw new RuntimeException(
              "loadImage error: " + imageResource + " pallete " + paletteResource + " " + cause.getMessage());
    } finally {
      if (imageStream != null) {
        try {
          imageStream.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Reads a string prefixed by its int length; a length of -1 yields null.
   */
  public static String readString(DataInputStream inputStream) {
    try {
      StringBuffer stringBuffer = new StringBuffer();
      int charCount;
      // Lengths above one million are rejected; -1 means null, and other negative values read no
      // characters and give an empty string. Each character takes two bytes.
      if ((charCount = inputStream.readInt()) > 1000000) {
        throw new Exception("String length too long (" + charCount + ").");
      }

      if (charCount == -1) {
        return null;
      }

      for (int charIndex = 0; charIndex < charCount; ++charIndex) {
        stringBuffer.append(inputStream.readChar());
      }

      return stringBuffer.toString();
    } catch (Throwable throwable) {
      // Rethrows the original exception, checked ones such as IOException included, without
      // wrapping; the RuntimeException return type only lets the call site write throw.
      throw sneakyRethrow(throwable);
    }
  }

  public static void trackImage(Image image) {
    usedBytes += (image.getWidth() * image.getHeight() << 1);
    if (peakBytes < usedBytes) {
      peakBytes = usedBytes;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
