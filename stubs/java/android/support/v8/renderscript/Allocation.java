// Stands in for the support library's RenderScript (android.support.v8.renderscript): it ships only
// with the SDK build-tools and native libraries, so no registry serves it. An allocation here is the
// bitmap it was made from; scripts write straight into it.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
	final Bitmap bitmap;

	private Allocation(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
		return new Allocation(bitmap);
	}

	public void copyTo(Bitmap b) {
		if (b == bitmap)
			return;
		int w = b.getWidth(), h = b.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		b.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
