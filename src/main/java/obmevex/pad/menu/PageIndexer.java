/*
 * Draws a row of page numbers near the bottom of the page and records a small hit box for each
 * number. The row is centered when it fits; when it does not fit, it is shifted so the selected
 * number stays visible. The selected and pressed numbers are drawn larger over a filled circle.
 * The indexer list is rebuilt on every draw, so hit boxes match the last frame drawn.
 */
package obmevex.pad.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import obmevex.pad.geo.Rect2D;

public class PageIndexer {

	public class Indexer {
		private Rect2D bound = null;
		private int index = -1;

		public Rect2D getBound() {
			return bound;
		}

		public void setBound(Rect2D bound) {
			this.bound = bound;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * Holds one entry per page, in page order, with each entry's touch bounds.
	 */
	private List<Indexer> mIndexers = new ArrayList<PageIndexer.Indexer>();
	private int mTotalPageNums = 0;
	private int mPageWidth = 0;
	private int mPageHeight = 0;
	private int mSelectIndex = 0;
	private int mPressIndex = -1;

	/**
	 * 构造函数.
	 * 
	 * @param totalPageNums
	 *            总页数
	 * @param pageWidth
	 *            页面宽度
	 * @param pageHeight
	 *            页面高度
	 * @param selectIndex
	 *            当前选择页序号
	 */
	public PageIndexer(int totalPageNums, int pageWidth, int pageHeight,
			int selectIndex) {
		mTotalPageNums = totalPageNums;
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
		mSelectIndex = selectIndex;
	}

	public List<Indexer> getIndexers() {
		return mIndexers;
	}

	public int getPressIndex() {
		return mPressIndex;
	}

	public void setPressIndex(int pressIndex) {
		this.mPressIndex = pressIndex;
	}

	public int getPageWidth() {
		return mPageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.mPageWidth = pageWidth;
	}

	public int getPageHeight() {
		return mPageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.mPageHeight = pageHeight;
	}

	public void DrawAndCreateIndexers(Canvas canvas) {
		int totalNum = mTotalPageNums;
		if (mSelectIndex >= 0 || mSelectIndex < totalNum) {
			int saveCount = canvas.save();
			try {

				// Reserves 44 px, 22 on each side, which textX adds back as a left margin.
				int pageWidth = mPageWidth - 44;
				float x = 0;
				float y = mPageHeight - 60;
				float textX = 0;

				TextPaint textPaint = new TextPaint();
				textPaint.setTextAlign(Paint.Align.LEFT);
				textPaint.setAntiAlias(true);
				textPaint.setFakeBoldText(true);
				textPaint.setShadowLayer(4.0f, 2.0f, 2.0f, Color.DKGRAY);
				textPaint.setTextSize(24);

				// The width of a single digit at size 24 is used as a fixed width for every
				// number, even multi-digit ones.
				int charWidth = (int) textPaint.measureText("3");
				// Each number takes charWidth plus a 30 px gap, minus one trailing gap. With
				// charWidth 13 and 10 pages, that gives 43*10-30 = 400.
				int textWidth = (charWidth + 30) * totalNum - 30;
				// This is the right edge of the selected number plus one more digit width,
				// measured from the row start.
				int IndexPageRightEdgeLogicOffset = (charWidth + 30)
						* (mSelectIndex + 1) - 30 + charWidth;

				if (textWidth >= pageWidth) {
					if (IndexPageRightEdgeLogicOffset <= pageWidth) {
						x = 0;
					} else {
						// The row is moved left by however far the selected number overshoots,
						// with the 44 px margin added on top.
						x = pageWidth - IndexPageRightEdgeLogicOffset - 44;
					}
				} else {
					// Example: available width 956 and row width 400 give x = 478 - 200 = 278, so
					// the first number is drawn at 300.
					x = pageWidth / 2.0f - textWidth / 2.0f;
				}

				mIndexers.clear();
				textX = x + 22;

				for (int i = 0; i < totalNum; i++) {
					String textPage = String.valueOf(i + 1);
					Indexer indexer = new Indexer();
					indexer.index = i;
					mIndexers.add(indexer);
					
					
					// A pressed number uses the press color even when it is also the selected one.
					if (i == mSelectIndex || i == mPressIndex) {
							
								textPaint.setTextSize(28);
								float centerX = textX
										+ textPaint.measureText(textPage) / 2;
								// Ascent is negative, so adding half of descent plus ascent moves
								// the center up to the middle of the glyph box.
								float centerY = y
										+ (textPaint.descent() + textPaint
												.ascent()) / 2;

								textPaint.setStyle(Paint.Style.FILL);

								if (mPressIndex == i) {
									textPaint.setColor(0xC1A43408);
								} else {
									textPaint.setColor(0xC10E6892);
								}
								canvas.drawCircle(centerX, centerY, 22, textPaint);

								textPaint.setStyle(Paint.Style.FILL);
								textPaint.setColor(0xFFC9C9C9);
								canvas.drawText(textPage, textX, y, textPaint);

								// The hit box is a 22 px square around the glyph center, smaller
								// than the drawn 22 px-radius circle.
								indexer.setBound(new Rect2D(centerX - 11,
										centerY - 11, centerX + 11, centerY + 11));
								
							} else {
								// The size is reset here, because a highlighted number before this
								// one left it at 28.
								textPaint.setTextSize(24);
								textPaint.setColor(0xFFC1C1C1);
								float centerX = textX
										+ textPaint.measureText(textPage) / 2;
								float centerY = y
										+ (textPaint.descent() + textPaint
												.ascent()) / 2;
								canvas.drawText(textPage, textX, y, textPaint);
								indexer.setBound(new Rect2D(centerX - 11,
										centerY - 11, centerX + 11, centerY + 11));
							}
					
					// Spacing uses the size-24 digit width, so highlighted numbers do not move
					// their neighbours.
					textX = textX + (charWidth + 30);
				}

			} finally {
				// Restores the canvas state even if drawing throws.
				canvas.restoreToCount(saveCount);
			}
		}
	}
}
