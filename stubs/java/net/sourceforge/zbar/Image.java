// Stands in for zbar's Java binding, whose Android-only native library (libzbarjni) does not load on
// this JVM. Holds a Y800 (8-bit grey) frame and its crop for ImageScanner.
package net.sourceforge.zbar;

public class Image {
	final int width, height;
	byte[] data;
	int cropX, cropY, cropWidth, cropHeight;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		cropWidth = width;
		cropHeight = height;
	}

	/** Only the first width*height bytes are read, one grey byte per pixel. */
	public void setData(byte[] data) {
		this.data = data;
	}

	/** As in zbar: x, y, width, height, clamped to the image (C takes them unsigned). */
	public void setCrop(int x, int y, int w, int h) {
		cropX = clamp(x, width);
		cropWidth = clamp(w, width - cropX);
		cropY = clamp(y, height);
		cropHeight = clamp(h, height - cropY);
	}

	private static int clamp(int value, int max) {
		return Integer.compareUnsigned(value, max) > 0 ? max : value;
	}
}
