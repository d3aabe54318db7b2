// Stands in for the support library's RenderScript (android.support.v8.renderscript): it ships only
// with the SDK build-tools and native libraries, so no registry serves it. Only what GraphicUtil.blur calls.
package android.support.v8.renderscript;

public class Element {
	private Element() {
	}

	public static Element U8_4(RenderScript rs) {
		return new Element();
	}
}
