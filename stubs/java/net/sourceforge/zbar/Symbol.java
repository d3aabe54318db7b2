// Stands in for zbar's Java binding, whose Android-only native library (libzbarjni) does not load on
// this JVM. One decoded code; ImageScanner fills it from ZXing.
package net.sourceforge.zbar;

public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
