/*
 * Wraps one lcdui Image decoded from a byte range of an encoded image array.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {
   public Image image;

   public static ImageHolder create(byte[] data, int offset, int length) {
      ImageHolder holder = new ImageHolder();
      holder.image = Image.createImage(data, offset, length);
      return holder;
   }
}
