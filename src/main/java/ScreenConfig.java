/*
 * Holds the screen size that GraphicsUtil reads for full-screen clips and fills, starting at
 * 240x320 until setScreenSize replaces it, and builds one shared font at class load.
 */
import javax.microedition.lcdui.Font;

/**
 * Shared screen size and font settings.
 */
public final class ScreenConfig {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static final byte fontRowHeight;
    public static final Font font;

    /** Updates the cached screen dimensions. */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    static {
        int[] grayShades = new int[]{3355443, 6710886, 10066329, 13421772};
        // Arguments are MIDP's FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
        font = Font.getFont(0, 0, 8);
        Font.getFont(0, 0, 0);
        Font.getFont(0, 0, 16);
        // Each row is two pixels taller than the font, so a 14-pixel font gives 16.
        fontRowHeight = (byte) (font.getHeight() + 2);
    }
}
