import javax.microedition.lcdui.Image;

/**
 * Utility class for applying alpha transparency to images.
 */
public final class ImageAlphaUtil {

	/**
	 * Applies an alpha value to all pixels of the given image.
	 * If alpha is 255 (fully opaque), returns the original image unchanged.
	 * Otherwise creates a new RGB image with the alpha channel applied.
	 *
	 * @param img source image to apply alpha to
	 * @param alpha alpha value (0-255, where 255 is fully opaque)
	 * @return the image with alpha applied, or the original if alpha is 255
	 */
	public static Image applyAlpha(Image img, int alpha) {
		// Returns the same object, not a copy, so callers must not change it expecting the source
		// to stay the same.
		if (alpha == 255) {
			return img;
		}
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		int[] tmpImage = new int[imgWidth * imgHeight];
		img.getRGB(tmpImage, 0, imgWidth, 0, 0, imgWidth, imgHeight);
		int transparentImage[] = new int[tmpImage.length];
		for (int i = 0; i < transparentImage.length;  i++) {
			// Fully transparent black pixels are kept as they are.
			if (tmpImage[i] == 0x00000000) {
				transparentImage[i] = tmpImage[i];
			} else {
				// Scales the pixel's own alpha by alpha/255. Example: source alpha 200 with alpha
				// 128 gives 200*128/255 = 100.
				transparentImage[i] = (((tmpImage[i] & 0xFF000000) >>> 24) * alpha / 255) << 24 | (tmpImage[i] & 0x00FFFFFF);
				// Shifting left by 8 leaves only the RGB bits, so any pure-black pixel becomes
				// fully transparent, whatever its alpha.
				if (((transparentImage[i] & 0x00FFFFFF) << 8) == 0) {
					transparentImage[i] = 0x00000000;
				}
			}
		}
		// Returns a new mutable-free RGB image with processAlpha true.
		return Image.createRGBImage(transparentImage, imgWidth, imgHeight, true);
	}

}
