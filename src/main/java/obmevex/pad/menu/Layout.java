/*
 * Base layout holding a type, Caption by default; its bounds are an empty Rect2D, and setting them
 * does nothing unless a subclass overrides both.
 */
package obmevex.pad.menu;

import obmevex.pad.geo.Rect2D;

public class Layout
{
	protected LayoutType mLayoutType = LayoutType.Caption;

	public enum LayoutType
	{
		Page,
		SplitPage,
		ImageCaption,
		Caption,
		CaptionGroup
	}


	public LayoutType getLayoutType()
	{
		return mLayoutType;
	}


	public void setLayoutType(LayoutType layoutType)
	{
		this.mLayoutType = layoutType;
	}
	
	public Rect2D getLayoutBounds()
	{
		return new Rect2D();
	}
	
	public void setLayoutBounds(Rect2D layoutBounds)
	{
		
	}
}
