// Stands in for zbar's Java binding, whose Android-only native library (libzbarjni) does not load on
// this JVM. Decoding is handed on to ZXing, reading the luminance inside the image's crop.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
	private final GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
	private SymbolSet results;

	/** Accepted and ignored: ZXing has no scan density. */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Returns the number of symbols found, 0 when none. */
	public int scanImage(Image image) {
		List<Symbol> found = new ArrayList<Symbol>();
		results = new SymbolSet(found);
		// A crop clamped away to nothing holds no symbols, as in zbar (ZXing would refuse it).
		if (image.cropWidth == 0 || image.cropHeight == 0)
			return 0;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
		try {
			for (Result result : reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source))))
				found.add(new Symbol(result.getText()));
		} catch (NotFoundException e) {
			// nothing in the crop
		}
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
