/*
 * Draws one dish caption on a canvas from the geometry a CaptionLayout has already computed, so
 * CaptionLayout.calculate must run before any draw method. draw picks the vertical or the
 * single-row text arrangement. drawSelect adds a dashed frame and an edit-button bitmap supplied
 * by the page view. drawDishNum puts a circular badge with the ordered quantity beside the
 * caption. The layout lives in the inherited mLayout field and is read back through a cast, and
 * every text run goes through GraphicUtil.drawOutlineText with the same outline colour, shadow
 * colour and outline width.
 */
package obmevex.pad.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.StaticLayout;
import android.text.TextPaint;

import obmevex.common.Util;
import obmevex.pad.common.DiningDishSum;

public class CaptionView extends MenuView {

    public CaptionView() {
        viewType = ViewType.vtCaption;
    }

    /**
     * Throws ClassCastException if mLayout holds any other layout type.
     */
    public CaptionLayout getLayout() {
        return (CaptionLayout) mLayout;
    }

    public void setLayout(CaptionLayout captionLayout) {
        mLayout = captionLayout;
    }

    /**
     * Only stores the layout; no measuring happens here, so the draw methods rely on the layout's
     * own calculate having run.
     */
    public void calculateLayout(CaptionLayout captionLayout) {
        mLayout = captionLayout;
    }

    /**
     * 取对应Caption的点菜数量
     *
     * @return : 点菜数量
     */
    private String getDishNum(DiningDishSum diningDishSum) {
        // Looks up this caption's dish id in the order totals; an id with no entry yields an empty
        // string, which makes drawDishNum draw nothing.
        String productID = this.getLayout().getId();

        String strOrderNum = "";
        if (diningDishSum.getProductSumKey().containsKey(productID)) {
            double ordercount = diningDishSum.getProductSumKey().get(productID);
            strOrderNum = Util.FormatIntQty(ordercount);
        }

        return strOrderNum;
    }

    /**
     * Like draw, returns early when the dish id or caption is empty, so a blank caption gets
     * neither frame nor button.
     */
    public void drawSelect(Canvas canvas, boolean buttonPressed) {
        // 绘制选择的矩形、虚线、转角
        if (Util.IsEmpty(getLayout().getId()) || Util.IsEmpty(getLayout().getCaption()))
            return;

        RectF rectF = getLayout().getLayoutOutBounds().toRectF();

        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);
        paint.setColor(0xFF0EAEF8);

        // Dashes alternate 5 on and 5 off from phase 1; ComposePathEffect applies the inner corner
        // effect first, so corners are rounded before the path is cut into dashes.
        PathEffect dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        PathEffect cornerEffect = new CornerPathEffect(4);
        PathEffect compose = new ComposePathEffect(dashEffect, cornerEffect);

        paint.setPathEffect(compose);
        canvas.drawRoundRect(rectF, 4, 4, paint);

        //绘制编辑画笔按钮
        BitmapDrawable drawable = mPageView.getCaptionButtonImage(buttonPressed);
        // The whole bitmap is scaled into the rectangle from calculateButtonBounds, so stale
        // bounds put the button in the wrong place.
        Bitmap bitmap = drawable.getBitmap();

        Rect rectImg = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rectDest = getLayout().getButtonBounds().toRect();

        canvas.drawBitmap(bitmap, rectImg, rectDest, null);
    }

    /**
     * Caption on the first row at the layout point; price left-aligned and unit right-aligned to
     * the layout's right edge on a second row, the unit in the caption font as calculateSize
     * assumes.
     */
    public void drawVerticalCaption(Canvas canvas) {
        CaptionLayout captionLayout = this.getLayout();
        int lineWidth = 3;

        TextPaint textPaint = new TextPaint();

        textPaint.setTextSize(captionLayout.getCaptionFont().sizePx());
        textPaint.setFakeBoldText(true);

        Rect rect = new Rect();

        textPaint.getTextBounds(captionLayout.getCaption(), 0,
                captionLayout.getCaption().length(), rect);

        // Second-row position: the caption's glyph height plus the same 4 that calculateSize adds
        // for the Vertical style.
        float y1 = (float) captionLayout.getLayoutPoint().y + rect.height() + 4;

        //标题
        GraphicUtil.drawOutlineText(canvas, captionLayout.getCaption(),
                captionLayout.getCaptionFont().sizePx(), //字体大小
                true,
                Paint.Align.LEFT,  //字体对齐
                (float) captionLayout.getLayoutPoint().x, //x坐标
                (float) captionLayout.getLayoutPoint().y, //y坐标
                true,
                captionLayout.getCaptionFont().Color(), //字体颜色
                0xffb6b6b6, //轮廓颜色
                0x3c3c3c, //阴影
                1,
                lineWidth);

        //价格
        GraphicUtil.drawOutlineText(canvas, captionLayout.getPrice(),
                captionLayout.getPriceFont().sizePx(),
                true,
                Paint.Align.LEFT,
                (float) captionLayout.getLayoutPoint().x,
                y1,
                true,
                captionLayout.getPriceFont().Color(),
                0xffb6b6b6, //轮廓颜色
                0x3c3c3c,
                1,
                lineWidth);

        //计价单位
        GraphicUtil.drawOutlineText(canvas,
                captionLayout.getUnitName(),
                captionLayout.getCaptionFont().sizePx(),
                true,
                Paint.Align.RIGHT,
                (float) (captionLayout.getLayoutPoint().x + captionLayout.getLayoutSize().width()),
                y1,
                true,
                captionLayout.getCaptionFont().Color(),
                0xffb6b6b6, //轮廓颜色
                0x3c3c3c,
                1,
                lineWidth);
    }

    /**
     * One row: caption left-aligned at the left edge, unit right-aligned at the right edge, price
     * right-aligned to end where the unit begins, and for NormalDesc a divider and wrapped
     * description below.
     */
    public void drawNormalCaption(Canvas canvas) {
        CaptionLayout captionLayout = this.getLayout();

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(captionLayout.getCaptionFont().sizePx());
        textPaint.setFakeBoldText(true);

        // The unit is measured in the caption font because it is drawn in that font; the price
        // ends this far left of the right edge, e.g. right 200 and unit 12 put its end at 188.
        float unitWidth = textPaint.measureText(captionLayout.getUnitName());

        Rect rectCaption = new Rect();
        textPaint.getTextBounds(captionLayout.getCaption(), 0,
                captionLayout.getCaption().length(), rectCaption);

        // The same paint is switched to the price size only to get the price height, which places
        // the description divider below.
        textPaint.setTextSize(captionLayout.getPriceFont().sizePx());

        Rect rectPriceSize = new Rect();
        textPaint.getTextBounds(captionLayout.getPrice(), 0,
                captionLayout.getPrice().length(), rectPriceSize);

        int lineColor = 0xffb6b6b6; //轮廓颜色
        int shadowColor = 0x3c3c3c;// 阴影颜色
        int lineWidth = 3;  // 轮廓宽度

        //绘制标题
        GraphicUtil.drawOutlineText(canvas,
                captionLayout.getCaption(),
                captionLayout.getCaptionFont().sizePx(),
                true,
                Paint.Align.LEFT,
                (float) captionLayout.getLayoutPoint().x,
                (float) captionLayout.getLayoutPoint().y,
                true,
                captionLayout.getCaptionFont().Color(),
                lineColor,
                shadowColor,
                0,
                lineWidth);

        //绘制计价单位
        GraphicUtil.drawOutlineText(canvas,
                captionLayout.getUnitName(),
                captionLayout.getCaptionFont().sizePx(),
                true,
                Paint.Align.RIGHT,
                (float) (captionLayout.getLayoutPoint().x + captionLayout.getLayoutSize().width()),
                (float) captionLayout.getLayoutPoint().y,
                true,
                captionLayout.getCaptionFont().Color(),
                lineColor,
                shadowColor,
                0,
                lineWidth);

        //绘制价格
        GraphicUtil.drawOutlineText(canvas,
                captionLayout.getPrice(),
                captionLayout.getPriceFont().sizePx(),
                true,
                Paint.Align.RIGHT,
                (float) (captionLayout.getLayoutPoint().x + captionLayout.getLayoutSize().width() - unitWidth),
                (float) captionLayout.getLayoutPoint().y,
                true,
                captionLayout.getPriceFont().Color(),
                lineColor,
                shadowColor,
                0,
                lineWidth);

        // 绘制备注说明的注释内容
        if (captionLayout.getCaptionStyle() == CaptionLayout.CaptionStyle.NormalDesc &&
                !Util.IsEmpty(captionLayout.getDescription())) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(captionLayout.getDescriptionFont().sizePx());
            textPaint.setColor(captionLayout.getDescriptionFont().Color());

            // Divider and description start 4 below the taller of caption and price, e.g. top 100
            // with heights 20 and 16 gives 124, matching the NormalDesc height in calculateSize.
            float y1 = (float) captionLayout.getLayoutPoint().y + Math.max((float) rectCaption.height(), (float) rectPriceSize.height()) + 4;

            canvas.drawLine((float) captionLayout.getLayoutPoint().x, y1, (float) captionLayout.getLayoutPoint().x + (float) captionLayout.getLayoutSize().width(), y1, textPaint);

            // StaticLayout wraps to the layout width, the width calculateSize used for the
            // description height; it draws at the origin, hence the translate, and save/restore
            // keep that translation out of later drawing.
            StaticLayout layout =
                    new StaticLayout(captionLayout.getDescription(),
                            textPaint,
                            (int) captionLayout.getLayoutSize().width(),
                            android.text.Layout.Alignment.ALIGN_NORMAL,
                            1.0f,
                            0.0f,
                            true);
            canvas.save();
            canvas.translate((float) captionLayout.getLayoutPoint().x, y1);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Every style other than Vertical uses the single-row routine, which adds the description
        // only for NormalDesc.
        if (Util.IsEmpty(getLayout().getId()) || Util.IsEmpty(getLayout().getCaption()))
            return;
        // 绘制标题
        if (getLayout().getCaptionStyle() == CaptionLayout.CaptionStyle.Vertical) {
            drawVerticalCaption(canvas);
        } else {
            drawNormalCaption(canvas);
        }
    }

    public void drawDishNum(Canvas canvas, DiningDishSum diningDishSum) {
        // 绘制菜品点数
        String strOrderDishNum = getDishNum(diningDishSum);

        int lineWidth = 3;
        int lineColor = 0xffb6b6b6; //轮廓颜色
        int shadowColor = 0x3c3c3c;// 阴影颜色

        // Unlike draw, this path does not check for an empty caption, only for an order entry.
        if (!Util.IsEmpty(strOrderDishNum)) {
            CaptionLayout captionLayout = this.getLayout();
            float fontSize = captionLayout.getPriceFont().sizePx();
            TextPaint textPaint = new TextPaint();

            textPaint.setTextSize(fontSize);
            textPaint.setFakeBoldText(true);

            Rect rect = new Rect();
            textPaint.getTextBounds(strOrderDishNum, 0, strOrderDishNum.length(), rect);

            // The circle is centred just right of the layout's right edge, radius equal to the
            // text height. E.g. text 10 wide and 20 high, right 200, top 50: nSize 10, centre
            // (209, 51), radius 20, number drawn from x 202 at y 40. Odd heights such as 21 give
            // nSize 10 and a centre at top + 1.5.
            int nSize = rect.height() / 2;

            float x1 = (float) (captionLayout.getLayoutPoint().x + captionLayout.getLayoutSize().width() + 2 + rect.width() / 2F + 2);
            float y1 = (float) captionLayout.getLayoutPoint().y - nSize + rect.height() / 2F + 1;

            float radius = rect.height();

            // Fill first, then a stroke of the same radius lays a light border over the filled
            // badge.
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setColor(0xc1099e1e); //文字框的背景颜色
            canvas.drawCircle(x1, y1, radius, textPaint);

            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(0xffececec); //文字框的框边框颜色
            canvas.drawCircle(x1, y1, radius, textPaint);

            //绘制点菜数
            GraphicUtil.drawOutlineText(canvas,
                    strOrderDishNum,
                    fontSize,
                    true,
                    Paint.Align.LEFT,
                    (float) (captionLayout.getLayoutPoint().x + captionLayout.getLayoutSize().width() + 2),
                    (float) captionLayout.getLayoutPoint().y - nSize,
                    true,
                    0xffefefef, //字体颜色
                    lineColor,
                    shadowColor,
                    0,
                    lineWidth);
        }
    }
}
