/*
 * Style-indexed tables of frame ids and RGB colors; FrameRenderer reads entry 0.
 */
package unnamed;

public final class UiIds {
   public static final int[] cornerFrames = new int[]{10, 12};
   public static final int[] edgeFrames = new int[]{11, 13};
   public static final int[] colors = new int[]{16777215, 8716283};
}
