// Stands in for the support library's RenderScript (android.support.v8.renderscript): it ships only
// with the SDK build-tools and native libraries, so no registry serves it. The Gaussian blur is done in
// plain Java, as the intrinsic does it: sigma 0.4 * radius, ceil(radius) pixels each side, edges clamped,
// on alpha-premultiplied channels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class ScriptIntrinsicBlur {
	private float radius = 5f;
	private Allocation input;

	private ScriptIntrinsicBlur() {
	}

	public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
		return new ScriptIntrinsicBlur();
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setInput(Allocation ain) {
		input = ain;
	}

	/** Input and output may wrap the same bitmap: the input pixels are read into a copy first. */
	public void forEach(Allocation aout) {
		Bitmap src = input.bitmap;
		int w = src.getWidth(), h = src.getHeight(), n = w * h, r = (int) Math.ceil(radius);
		int[] pixels = new int[n];
		src.getPixels(pixels, 0, w, 0, 0, w, h);

		float[] kernel = new float[2 * r + 1];
		float sum = 0;
		for (int i = -r; i <= r; i++)
			sum += kernel[i + r] = (float) Math.exp(-i * i / (0.32 * radius * radius));
		for (int i = 0; i < kernel.length; i++)
			kernel[i] /= sum;

		// channel 0 is alpha, 1-3 are red, green, blue multiplied by alpha
		float[][] c = new float[4][n];
		for (int p = 0; p < n; p++) {
			int a = pixels[p] >>> 24;
			c[0][p] = a;
			for (int ch = 1; ch < 4; ch++)
				c[ch][p] = (pixels[p] >> (24 - 8 * ch) & 0xff) * a / 255f;
		}
		for (int ch = 0; ch < 4; ch++)
			c[ch] = pass(pass(c[ch], w, h, kernel, 1, w), h, w, kernel, w, 1);
		for (int p = 0; p < n; p++) {
			float a = c[0][p];
			int argb = Math.round(a) << 24;
			for (int ch = 1; ch < 4; ch++)
				argb |= (a == 0 ? 0 : Math.min(255, Math.round(c[ch][p] * 255 / a))) << (24 - 8 * ch);
			pixels[p] = argb;
		}
		aout.bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	// Blurs along lines of `len` samples `step` apart; `lines` such lines start `lineStep` apart.
	private static float[] pass(float[] in, int lines, int len, float[] kernel, int lineStep, int step) {
		float[] out = new float[in.length];
		int r = kernel.length / 2;
		for (int line = 0; line < lines; line++)
			for (int i = 0; i < len; i++) {
				float s = 0;
				for (int k = -r; k <= r; k++)
					s += kernel[k + r] * in[line * lineStep + Math.max(0, Math.min(len - 1, i + k)) * step];
				out[line * lineStep + i * step] = s;
			}
		return out;
	}
}
