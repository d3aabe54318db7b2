// Stands in for zbar's Java binding, whose Android-only native library (libzbarjni) does not load on
// this JVM. Only the constants CameraActivity uses, with zbar's values.
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
