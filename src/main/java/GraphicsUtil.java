import javax.microedition.lcdui.Graphics;

/**
 * Utility class with static helpers for graphics operations.
 */
public final class GraphicsUtil {

  static {
    // Tables built at class load but never used.
    byte[] shockAmplitude = new byte[]{80, 100, 120};
    // Each assignment replaces the previous array; none is read afterward.
    byte[] unusedTable = new byte[]{20, 30, 40};
    unusedTable = new byte[]{2, 4, 6};
    unusedTable = new byte[]{2, 5, 10};
    unusedTable = new byte[]{80, 100, 120};
    unusedTable = new byte[]{1, 2, 4};
  }

  /**
   * Fills a rectangular region with the specified ARGB color.
   * A fully opaque color uses fillRect; otherwise the pixels are
   * drawn with drawRGB so the alpha channel is kept.
   */
  public static void fillRectRgb(Graphics g, int x, int y, int width, int height,
      int argb) {
    if (width > 0 && height > 0) {
      // -16777216 is 0xFF000000, so this checks for alpha 255.
      if ((argb & -16777216) == -16777216) {
        g.setColor(argb);
        g.fillRect(x, y, width, height);
      } else {
        // Overflows for very large areas; callers pass screen-sized rectangles.
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        pixels[0] = argb;
        int filled = 1;

        // Fill the buffer by doubling the already copied part.
        while (filled < pixelCount) {
          int chunk = filled;
          if (filled + chunk > pixelCount) {
            chunk = pixelCount - filled;
          }

          System.arraycopy(pixels, 0, pixels, filled, chunk);
          filled += chunk;
        }

        // Scan length equals width because the buffer holds exactly one rectangle row after
        // another.
        g.drawRGB(pixels, 0, width, x, y, width, height, true);
      }
    }
  }

  /**
   * Fills the entire screen with a solid RGB color.
   * Sets a full clip before filling.
   */
  public static void fillScreen(Graphics g, int rgbColor) {
    // Resets the clip first so an earlier narrower clip cannot leave parts of the screen
    // unpainted.
    setFullClip(g);
    g.setColor(rgbColor);
    g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
  }

  /**
   * Resets the clipping region to cover the entire screen.
   */
  public static void setFullClip(Graphics g) {
    g.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
  }
  
}
