/*
 * Holds the text of one dish caption (id, name, price, unit, description), its three fonts and its
 * two styles, and turns them into geometry for drawing. calculate() is the entry point. It
 * measures the text with an Android Paint to get the size, places the box by its top-left corner
 * or by its center, then derives the edit-button rectangle from the padded bounds. The point,
 * center and size are shared state: both position setters read the current size, so the size must
 * be set before a position. The button bounds go stale whenever position or size change without
 * calculateButtonBounds running again.
 */
package obmevex.pad.menu;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import obmevex.common.Util;
import obmevex.pad.geo.Point2D;
import obmevex.pad.geo.Rect2D;
import obmevex.pad.geo.Size;

// Caption的布局管理
public class CaptionLayout extends Layout {

    /**
     * 标题的显示位置和大小，根据PageLayout的布局方式，决定标题是居中显示还是左上角显示。
     */
    private Point2D mLayoutPoint = null;
    private Point2D mCenterPoint = null;  // 居中显示
    private Size mLayoutSize = null;
    /**
     * Reused in place by calculateButtonBounds, so a caller holding the object from
     * getButtonBounds sees later recalculations.
     */
    private Rect2D mButtonBounds = null;

    /**
     * 标题标记，本标题对应的菜品ID。
     */
    private String id = "";

    /**
     * 标题名称。
     */
    private String caption = "";

    /**
     * 价格字符串。
     */
    private String price = "";

    /**
     * 计价单位，如：“斤”，“个”，“份”。
     */
    private String unitName = "";

    /**
     * 标题，注释信息
     */
    private String description = "";

    private CaptionFont mCaptionFont = null; // 标题字体布局类型
    private CaptionFont mPriceFont = null;       // 价格字体布局类型
    private CaptionFont mDescriptionFont = null; // 注释字体布局类型

    public static enum CaptionLocationStyle {
        Freedom,    // 自由位置
        Bottom,     // CaptionNormal样式显示在图片的底部
        OutRight,   // CaptionNormal样式显示在图片的右外侧
        OutBottom,  // CaptionNormal样式显示在图片的底部外侧
        None        // 不显示CaptionLayout
    }

    private CaptionLocationStyle mCaptionLocationStyle = CaptionLocationStyle.Freedom;

    //
    // 标题显示样式：竖向排列，普通单行，普通多行（注释）
    //
    public static enum CaptionStyle {
        Normal,      // 普通单行显示
        NormalDesc,  // 普通行显示，有注释信息
        Vertical     // 竖向排列显示
    }

    private CaptionStyle mCaptionStyle = CaptionStyle.Normal;

    public Point2D getLayoutPoint() {
        return mLayoutPoint;
    }

    /**
     * Copies the point and recomputes the center from the current size, e.g. point (100, 50) with
     * size 60x20 gives center (130, 60); mCenterPoint must already exist, which the constructor
     * ensures.
     */
    public void setLayoutPoint(Point2D layoutPoint) {
        mLayoutPoint = new Point2D(layoutPoint);

        mCenterPoint.x = layoutPoint.x + mLayoutSize.width() / 2;
        mCenterPoint.y = layoutPoint.y + mLayoutSize.height() / 2;
    }

    public Size getLayoutSize() {
        return mLayoutSize;
    }

    public void setLayoutSize(Size layoutSize) {
        mLayoutSize = new Size(layoutSize);
    }

    /**
     * 缩放字体大小
     *
     * @param scale : 缩放比例
     */
    public void scaleFontSize(double scale) {
        // Scales all three fonts by one factor, narrowed to float; size and position are not
        // recomputed here, so calculate has to run again before the new font sizes show up in the
        // geometry.
        mCaptionFont.scaleSize((float) scale);
        mPriceFont.scaleSize((float) scale);
        mDescriptionFont.scaleSize((float) scale);
    }

    public Rect2D getButtonBounds() {
        return mButtonBounds;
    }

    @Override
    public Rect2D getLayoutBounds() {
        // Builds a fresh rectangle on each call from the top-left point and the size, so editing
        // the returned object does not move the layout.
        return new Rect2D(mLayoutPoint.x,
                mLayoutPoint.y,
                mLayoutPoint.x + mLayoutSize.width(),
                mLayoutPoint.y + mLayoutSize.height());
    }

    /**
     * Writes into the existing point and size objects in place; unlike setLayoutPoint it leaves
     * the center point and the button bounds as they were.
     */
    public void setLayoutBounds(RectF layoutBounds) {
        mLayoutPoint.x = layoutBounds.left;
        mLayoutPoint.y = layoutBounds.top;
        mLayoutSize.setWidth(layoutBounds.width());
        mLayoutSize.setHeight(layoutBounds.height());
    }

    /**
     * 返回菜品视图外围需要绘制的区域
     *
     * @return : 菜品视图外围需要绘制的区域
     */
    public Rect2D getLayoutOutBounds() {
        // The selection frame in CaptionView and calculateButtonBounds both read this padded
        // result, so changing the -5 and -8 moves both together.
        return getLayoutBounds().inset(-5, -8);
    }

    /**
     * Gives every reference field a non-null value, which setLayoutPoint, setLayoutBounds and
     * getLayoutBounds dereference without checks; all three fonts start with the same colour at
     * 12.0F.
     */
    public CaptionLayout() {
        mLayoutType = LayoutType.Caption;

        setLayoutSize(new Size(0, 0));

        setCaptionFont(new CaptionFont(0xff2C2C2C,
                12.0F));

        setPriceFont(new CaptionFont(0xff2C2C2C,
                12.0F));

        setDescriptionFont(new CaptionFont(0xff2C2C2C,
                12.0F));

        mButtonBounds = new Rect2D();
        mLayoutPoint = new Point2D();
        mCenterPoint = new Point2D();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CaptionFont getCaptionFont() {
        return mCaptionFont;
    }

    public void setCaptionFont(CaptionFont captionFont) {
        this.mCaptionFont = captionFont;
    }

    public CaptionFont getPriceFont() {
        return mPriceFont;
    }

    public void setPriceFont(CaptionFont priceFont) {
        this.mPriceFont = priceFont;
    }

    public CaptionFont getDescriptionFont() {
        return mDescriptionFont;
    }

    public void setDescriptionFont(CaptionFont descriptionFont) {
        this.mDescriptionFont = descriptionFont;
    }

    public CaptionLocationStyle getCaptionLocationStyle() {
        return mCaptionLocationStyle;
    }

    public void setCaptionLocationStyle(CaptionLocationStyle captionLocationStyle) {
        this.mCaptionLocationStyle = captionLocationStyle;
    }

    public CaptionStyle getCaptionStyle() {
        return mCaptionStyle;
    }

    public void setCaptionStyle(CaptionStyle captionStyle) {
        this.mCaptionStyle = captionStyle;
    }

    /**
     * Every pinned variant and clsFreedom collapse to Freedom; matching ignores case, and a null
     * or unrecognised string yields None, the style for a caption that is not shown.
     */
    public static CaptionLocationStyle toCaptionLocationStyle(String style) {
        if ("clsPinLeftTop".equalsIgnoreCase(style) ||
                "clsPinLeftBottom".equalsIgnoreCase(style) ||
                "clsPinRightTop".equalsIgnoreCase(style) ||
                "clsPinRightBottom".equalsIgnoreCase(style) ||
                "clsPinCenter".equalsIgnoreCase(style) ||
                "clsFreedom".equalsIgnoreCase(style)) // 自定义位置
        {
            return CaptionLocationStyle.Freedom;
        } else if ("clsBottom".equalsIgnoreCase(style)) // 显示在图片底部
        {
            return CaptionLocationStyle.Bottom;
        } else if ("clsOutBottom".equalsIgnoreCase(style)) // 显示在外底部边框
        {
            return CaptionLocationStyle.OutBottom;
        } else if ("clsOutRight".equalsIgnoreCase(style)) // 显示在外右边框
        {
            return CaptionLocationStyle.OutRight;
        } else {
            return CaptionLocationStyle.None;
        }
    }

    /**
     * Anything other than the two names, including null, falls back to Normal.
     */
    public static CaptionStyle toCaptionStyle(String style) {
        if ("tcltNormalDesc".equalsIgnoreCase(style)) {
            return CaptionStyle.NormalDesc;
        } else if ("tcltVertical".equalsIgnoreCase(style)) {
            return CaptionStyle.Vertical;
        } else {
            // 默认为普通模式,"tcltNormal"
            return CaptionStyle.Normal;
        }
    }

    // 按给定宽度折行，测量多行文字的宽度和总高度
    private Size measureTextSize(final Paint paint, final String text, final float suggestWidth) {
        // Returns the widest line and the sum of the lines' glyph heights, with no extra spacing
        // between lines. breakText gives how many characters fit from index i. i then advances
        // past those and one more, so the character right after each line is not measured. E.g. a
        // 25-character string fitting 10 per line measures runs 0-9, 11-20 and 22-24. An empty
        // string still runs the loop once.
        Size size = new Size();
        Rect rect = new Rect();

        int i = 0;

        do {
            int nSize = paint.breakText(text, i, text.length(),
                    true, suggestWidth, null);

            String measureString = text.substring(i, i + nSize);

            i = i + nSize + 1;

            paint.getTextBounds(measureString, 0, measureString.length(), rect);

            size.setWidth(Math.max(size.width(), rect.width()));
            size.setHeight(size.height() + rect.height());

        } while (i < text.length());

        return size;
    }

    /**
     * Returns a new size without storing it; calculate assigns it. Caption, unit and the gap are
     * measured bold at the caption font size, the price at the price font size with the paint
     * still bold. For Normal, width is caption + price + unit + gap, e.g. 80 + 30 + 12 + 12 = 134,
     * and height is the taller of caption and price.
     */
    public Size calculateSize() {
        Paint paint = new Paint();
        Size size = new Size();

        paint.setTextSize(mCaptionFont.sizePx());
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        Rect spaceSize = new Rect();
        Rect captionSize = new Rect();
        Rect unitSize = new Rect();
        Rect priceSize = new Rect();

        // The width of one CJK character serves as the gap between the caption and the price
        // block.
        paint.getTextBounds("菜", 0, 1, spaceSize);
        paint.getTextBounds(caption, 0, caption.length(), captionSize);
        paint.getTextBounds(unitName, 0, unitName.length(), unitSize);

        paint.setTextSize(mPriceFont.sizePx());
        paint.getTextBounds(price, 0, price.length(), priceSize);

        switch (mCaptionStyle) {
            case Normal:
                size.setWidth(captionSize.width() + priceSize.width() + unitSize.width() + spaceSize.width());
                size.setHeight(Math.max(captionSize.height(), priceSize.height()));
                break;

            case NormalDesc:
                size.setWidth(captionSize.width() + priceSize.width() + unitSize.width() + spaceSize.width());

                if (!Util.IsEmpty(description)) {
                    // The description wraps at the width computed just above; height is the first
                    // row, 4, the wrapped description and 4 more, e.g. 20 + 4 + 36 + 4 = 64.
                    int height = Math.max(captionSize.height(), priceSize.height()) + 4;

                    paint.setTextSize(mDescriptionFont.sizePx());
                    Size descSize = measureTextSize(paint, description, (float) size.width());

                    size.setHeight(height + descSize.height() + 4); //4 -- 行间距
                } else {
                    size.setHeight(Math.max(captionSize.height(), priceSize.height()));
                }

                break;

            case Vertical:
                // Two rows, the caption above and price plus unit with 5 between them below; width
                // is the wider row, e.g. caption 80 against 30 + 12 + 5 = 47 gives 80.
                size.setWidth(Math.max(captionSize.width(), priceSize.width() + unitSize.width() + 5));
                size.setHeight(Math.max(unitSize.height(), priceSize.height())); // 价格和计价单位
                size.setHeight(size.height() + captionSize.height() + 4); // + 标题高度 +4 -- 行间距

                break;
        }

        return size;
    }

    /**
     * 从PageLayout对象获取标题字体的定义
     *
     * @param pageLayout : PageLayout对象
     */
    public void setPageLayoutFont(PageLayout pageLayout) {
        // Replaces the three fonts with whatever the page layout returns, so earlier scaleFontSize
        // calls or font setters on the previous font objects no longer apply to this caption.
        mCaptionFont = pageLayout.getCaptionFont();
        mPriceFont = pageLayout.getPriceFont();
        mDescriptionFont = pageLayout.getDescriptionFont();

        // 根据PageLayout对象决定是否采用NormalDesc样式
        if (mCaptionStyle == CaptionLayout.CaptionStyle.NormalDesc ||
                mCaptionStyle == CaptionLayout.CaptionStyle.Normal) {
            if (pageLayout.isDisplayDesc()) {
                mCaptionStyle = CaptionLayout.CaptionStyle.NormalDesc;
            } else {
                mCaptionStyle = CaptionLayout.CaptionStyle.Normal;
            }
        }
    }

    /**
     * 设置Layout位置并计算相关标题的矩形区域
     *
     * @param point    : 菜品的位置坐标
     * @param isCenter : 是否菜品的中间位置，确定标题矩形区域的位置
     */
    public void calculate(Point2D point, boolean isCenter) {
        // Size first, because both position setters read mLayoutSize; button bounds last, because
        // they read the position just set.
        mLayoutSize = calculateSize();

        if (isCenter) {
            setCenterPoint(point);
        } else {
            setLayoutPoint(point);
        }

        calculateButtonBounds();
    }

    /**
     * 计算按钮显示的位置
     */
    public void calculateButtonBounds() {
        // The button box sits on the top-right corner of the padded bounds, 125 wide and 50 high,
        // reaching 10 past the right edge and 4 below the top. E.g. padded right 200 and top 40
        // give left 85, top -6, right 210, bottom 44.
        Rect2D layoutRect = getLayoutOutBounds();

        mButtonBounds.left = layoutRect.right - 115;
        mButtonBounds.top = layoutRect.top - 46;
        mButtonBounds.right = layoutRect.right + 10;
        mButtonBounds.bottom = layoutRect.top + 4;
    }

    public Point2D getCenterPoint() {
        return mCenterPoint;
    }

    /**
     * Stores a copy, like setLayoutPoint, so the caller's point and this center stay apart. The
     * layout point is derived from the current size, e.g. center (130, 60) with size 60x20 gives
     * (100, 50).
     */
    public void setCenterPoint(Point2D centerPoint) {
        mCenterPoint = new Point2D(centerPoint);

        mLayoutPoint.x = centerPoint.x - mLayoutSize.width() / 2;
        mLayoutPoint.y = centerPoint.y - mLayoutSize.height() / 2;
    }

}
