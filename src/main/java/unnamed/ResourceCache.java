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
  public static FontBase fallbackTexts = null;

  // Text index read from the texts file, one short array per group.
  public static short[][] textIndex = null;

  public static long loadedTotal = 0L;

  // Runtime state for cached resources and pending loads.
  private static long usedBytes = 0L;
  private static long peakBytes = 0L;
  private static ObjectList imageCache = new ObjectList((byte) 5, (byte) 5, 50);
  private static ObjectList pendingFiles = new ObjectList((byte) 3, (byte) 5, 50);
  private static ObjectList entries = new ObjectList((byte) 3, (byte) 5, 50);
  private static int[] crcTable;

  public static void addEntry(Sprite sprite) {
    entries.add(sprite);
  }

  public static void clearPending() {
    pendingFiles.clear();
  }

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

  private static Object loadFile(String architecture) {
    System.gc();
    Object object;
    if (architecture.toLowerCase().endsWith(".png")) {
      try {
        if (Config.useStreamToCreateImage) {
          InputStream architectureData = Application.openDecodedResource(architecture);
          object = new ImageHolder();
          ((ImageHolder) object).image = Image.createImage(architectureData);
          architectureData.close();
          trackImageSize((ImageHolder) object);
        } else {
          String resourcePath = "/res/" + architecture;
          object = new ImageHolder();
          ((ImageHolder) object).image = Image.createImage(resourcePath);
          trackImageSize((ImageHolder) object);
        }
      } catch (Exception architectureCause) {
        throw new RuntimeException("Cache.loadFile fail " + architecture + "\n" + architectureCause);
      }
    } else if (architecture.toLowerCase().endsWith(".bin")) {
      object = new SpriteData(architecture);
    } else {
      throw new RuntimeException("Not implemented yet.");
    }

    return object;
  }

  private static void trackImageSize(ImageHolder cachedImage) {
    usedBytes += (long) (cachedImage.image.getWidth() * cachedImage.image.getHeight() << 1);
    if (peakBytes < usedBytes) {
      peakBytes = usedBytes;
    }
  }

  public static void loadAll() {
    int loadStep;
    do {
      loadStep = loadStep();
    } while (loadStep < 100);
  }

  // Evicts cached files that are no longer queued, then loads at most one missing
  // queued file; returns the load progress in percent.
  public static int loadStep() {
    int keyIndex;
    String key;
    keyIndex = 0;
    while (keyIndex < imageCache.count) {
      key = (String) imageCache.keys()[keyIndex];
      if (!pendingFiles.contains(key)) {
        Object object;
        if ((object = imageCache.get(key)) instanceof ImageHolder) {
          usedBytes -= (long) (((ImageHolder) object).image.getWidth()
                  * ((ImageHolder) object).image.getHeight() << 1);

          for (int entryIndex = 0; entryIndex < entries.count; ++entryIndex) {
            Sprite sprite = (Sprite) entries.items()[entryIndex];
            if (sprite.image == object) {
              sprite.image = null;
              if (sprite.image == null && sprite.data == null) {
                entries.removeAt(entryIndex);
                --entryIndex;
                System.gc();
              }
            }
          }
        } else if (object instanceof SpriteData) {
          for (int entryIndex = 0; entryIndex < entries.count; ++entryIndex) {
            Sprite sprite = (Sprite) entries.items()[entryIndex];
            if (sprite.data == object) {
              sprite.data = null;
              if (sprite.image == null && sprite.data == null) {
                entries.removeAt(entryIndex);
                --entryIndex;
                System.gc();
              }
            }
          }
        } else if (object != null) {
          throw new RuntimeException("Unknown class removeFile(" + key + "), " + object);
        }

        imageCache.removeAt(imageCache.indexOf(key));
        imageCache.compact();
        System.gc();
        continue;
      }
      ++keyIndex;
    }

    System.gc();

    for (keyIndex = 0; keyIndex < pendingFiles.count; ++keyIndex) {
      key = (String) pendingFiles.items()[keyIndex];
      if (!imageCache.containsKey(key)) {
        ImageHolder cachedImage;
        if (key.toLowerCase().endsWith(".act")) {
          try {
            String lowercaseName = key.toLowerCase();
            int separatorIndex = lowercaseName.indexOf("|");
            cachedImage = loadPaletteImage(lowercaseName.substring(0, separatorIndex),
                    lowercaseName.substring(separatorIndex + 1, lowercaseName.length()));
            imageCache.put(key, cachedImage);
          } catch (Exception cause) {
            throw new RuntimeException("Not cached: " + key + "\n" + cause);
          }

          System.gc();
          break;
        }

        if (key.toLowerCase().endsWith(".png")) {
          try {
            imageCache.put(key, (ImageHolder) loadFile(key));
          } catch (Exception cause) {
            throw new RuntimeException("Not cached: " + key + "\n" + cause);
          }

          System.gc();
          break;
        }

        if (!key.toLowerCase().endsWith(".bin")) {
          throw new RuntimeException("Not implemented yet. Name = " + key);
        }

        try {
          imageCache.put(key, (SpriteData) loadFile(key));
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

    return keyIndex * 100 / pendingFiles.count;
  }

  public static Object getFile(String fileName) {
    if (imageCache == null) {
      throw new RuntimeException("Cache.getFile: list is null.");
    }
    return imageCache.get(fileName);
  }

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

  public static void loadTexts() throws IOException {
    DataInputStream inputStream =
            new DataInputStream(
                    Application.openDecodedResource(
                            "texts_" + Config.localizedStrings[Config.languageIndex] + ".bin"));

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
      int progression = 0;

      int patch;
      int chunkStart = 0;
      for (patch = 0; patch < imageDataLength - 4; ++patch) {
        progression = patch;

        for (chunkStart = 0; chunkStart < 4; ++chunkStart) {
          if (imageData[patch + chunkStart] != pltePattern[chunkStart]) {
            progression = 0;
          }
        }

        if (progression != 0) {
          chunkStart = (imageData[progression - 1] & 255) + ((imageData[progression - 2] & 255) << 8);
          break;
        }
      }

      if (progression > 0) {
        progression += 4;

        for (patch = progression; patch < progression + chunkStart; patch += 3) {
          imageData[patch] = paletteData[patch - progression];
          imageData[patch + 1] = paletteData[patch - progression + 1];
          imageData[patch + 2] = paletteData[patch - progression + 2];
        }

        chunkStart = progression + chunkStart;
        patch = chunkStart - progression + 4;
        int checksumStart = progression - 4;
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

        int crcState = 0xFFFFFFFF;

        while (--patch >= 0) {
          crcState = crcTable[(crcState ^ checksumData[checksumStart++]) & 255] ^ crcState >>> 8;
        }

        long digits = ~crcState & 4294967295L;
        imageData[chunkStart++] = (byte) (int) (digits >>> 24 & 255L);
        imageData[chunkStart++] = (byte) (int) (digits >>> 16 & 255L);
        imageData[chunkStart++] = (byte) (int) (digits >>> 8 & 255L);
        imageData[chunkStart] = (byte) (int) (digits & 255L);
      }

      ImageHolder cachedImage;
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
      throw sneakyRethrow(throwable);
    }
  }

  public static void trackImage(Image image) {
    usedBytes += (long) (image.getWidth() * image.getHeight() << 1);
    if (peakBytes < usedBytes) {
      peakBytes = usedBytes;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
