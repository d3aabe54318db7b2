/*
 * Holds a caption colour and a size in scaled pixels, recomputing the pixel size from display
 * metrics whenever the size is set.
 */
package obmevex.pad.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import obmevex.common.ObmevexContext;

public class CaptionFont
{
	private int mColor = Color.BLACK;
	private float mSize = 10.0f;
	/**
	 * Replaced by setSize in the constructor.
	 */
	private float mSizePx = 22.222221f;
	
	public CaptionFont(int color, float size)
	{
		mColor = color;
		setSize(size);
	}

	public int Color() {
		return mColor;
	}

	public void setColor(int mColor) {
		this.mColor = mColor;
	}

	public float Size() {
		return mSize;
	}

	public void setSize(float mSize) 
	{
		this.mSize = mSize;
		Context context = ObmevexContext.getcurrentContext();
		android.content.res.Resources res=null;
		// Without a current context the system display metrics are used.
		if(context == null)
			res = android.content.res.Resources.getSystem();
		else
			res = context.getResources();
		
		DisplayMetrics dm = res.getDisplayMetrics();
		
		// COMPLEX_UNIT_SP multiplies by the metrics' scaledDensity, so 22 sp at 2.0 gives 44 px.
		mSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mSize, dm);
	}
	
	public float sizePx()
	{
		return mSizePx;
	}
	
	//ex: 1.5; old * 1.5
	public void scaleSize(float scale)
	{
		setSize(mSize * scale);
	}
}
