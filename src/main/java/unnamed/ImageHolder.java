package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {
   public Image image;

   public static ImageHolder create(byte[] data, int offset, int length) {
      ImageHolder holder;
      (holder = new ImageHolder()).image = Image.createImage(data, offset, length);
      return holder;
   }
}
