// Stands in for the support library's RenderScript (android.support.v8.renderscript): it ships only
// with the SDK build-tools and native libraries, so no registry serves it. Only what GraphicUtil.blur calls.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
	private RenderScript() {
	}

	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	public void destroy() {
	}
}
