/*
 * Seeds the app's database with two categories, then opens DiningMenuActivity and drives its
 * MenuShow page view with synthetic touches. C1 holds three dishes and C2 one, and each has a
 * free-layout template of two image slots. Taps are given as points on the 1280x800 template page
 * and scaled to view pixels. Opening a dish takes two taps, one to select its slot and one on its
 * order button, after which the dish name is read from the dialog that appears. With two slots a
 * page, C1 spans two pages and C2 one; the swipe test relies on this to step past a page end into
 * the next or previous category.
 */
package obmevex.pad.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import obmevex.common.ObmevexContext;
import obmevex.pad.PadHarness;
import obmevex.pad.R;
import obmevex.pad.db.MenuLayoutDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductCategoryDbService;
import obmevex.pad.db.ProductDbService;
import obmevex.pad.db.UnitDbService;
import obmevex.pad.db.entity.MenuLayoutDb;
import obmevex.pad.db.entity.ProductCategoryDb;
import obmevex.pad.db.entity.ProductDb;
import obmevex.pad.db.entity.UnitDb;
import obmevex.pad.geo.Rect2D;
import obmevex.pad.service.LicenseService;
import obmevex.pad.ui.diningmenu.DiningMenuActivity;
import obmevex.pad.ui.diningmenu.DishLineEditDialog;
import obmevex.pad.ui.diningmenu.ListViewCategoryAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * J9/J10: the customer menu pages of DiningMenuActivity, from rows in the app's DB to the dish
 * dialog. Both categories use one "all" template of two image slots on a 1280x800 dip page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuShowTest {
	/**
	 * Font style JSON used by both templates; the dish description is switched off.
	 */
	private static final String FONT = "{\"CaptionFont\":{\"Size\":26,\"Color\":\"2C2C2C\"},"
			+ "\"PriceFont\":{\"Size\":24,\"Color\":\"D54B00\"},"
			+ "\"DescriptionFont\":{\"Size\":16,\"Color\":\"2C2C2C\"},\"IsDisplayDesc\":false}";

	private ActivityController<DiningMenuActivity> controller;
	/**
	 * Found in setUp; every touch helper dispatches to it and scales by its current size.
	 */
	private MenuShow menuShow;

	@Before
	public void setUp() throws Exception {
		ObmevexContext app = (ObmevexContext) RuntimeEnvironment.getApplication();
		// Server address and port are written and loaded before anything reads them.
		app.getSharedPreferences(ObmevexContext.pref_sharename, Context.MODE_PRIVATE).edit()
				.putString(ObmevexContext.pref_key_serverip, "127.0.0.1")
				.putString(ObmevexContext.pref_key_serverport, "1").commit();
		app.LoadFromPerferences();
		new LicenseService().generateTrialLicense(); // as the splash screen does on first start

		// Rows must be in place before buildActivity, since the menu reads categories, products
		// and templates when the activity is set up.
		SQLiteDatabase db = new ObmevexDbHelper(app).getWritableDatabase();
		addCategory(db, "C1", "热菜", "01", "宫保鸡丁", "鱼香肉丝", "麻婆豆腐");
		addCategory(db, "C2", "饮品", "02", "酸梅汤");
		db.close();

		// setup runs the activity through create, start and resume; idling the main looper then
		// lets posted work, such as showing the first category, run.
		controller = Robolectric.buildActivity(DiningMenuActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		menuShow = (MenuShow) controller.get().findViewById(R.id.menuShow);
	}

	@After
	public void tearDown() {
		// MenushowFragment.onDestroy recycles the page, which waits for its render thread.
		controller.pause().stop().destroy();
	}

	@Test
	public void opensFirstCategoryAndDishButtonOpensDialog() throws Exception {
		// Opening the menu selects the first category in the list.
		assertEquals("C1", selectedCategory());
		saveScreenshot("menu");

		// Products fill slots in ID order, so slot 1 of C1's first page holds its second dish,
		// C1P1.
		assertEquals("鱼香肉丝", openDish(1));
	}

	@Test
	public void swipeAndPageNumberTurnPagesAndCategories() {
		// A left swipe turns to C1's second page, whose slot 0 holds the third dish; tapping
		// number index 0 of 2 while page 1 is current goes back to the first page.
		swipe(-1);
		assertEquals("麻婆豆腐", openDish(0));
		tapPageNumber(0, 2, 1);
		assertEquals("宫保鸡丁", openDish(0));

		// From the first page, the first swipe reaches C1's second page and the second runs past
		// its end.
		swipe(-1);
		swipe(-1); // past the last page of C1
		assertEquals("C2", selectedCategory());
		assertEquals("酸梅汤", openDish(0));
		swipe(1); // before the first page of C2
		// A right swipe from C2's only page lands back in C1.
		assertEquals("C1", selectedCategory());
	}

	@Test
	public void groupFontWithoutColourAndUnknownLayoutTypeStillOpenTheirCategories() {
		SQLiteDatabase db = new ObmevexDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// C2's template gains a text column whose title font gives a size only
		db.execSQL("update MenuLayout set LayoutStyleJSON = ? where CategoryID = 'C2'", new Object[] { "{\"ImageLayouts\":["
				+ slot(0) + "],\"CaptionGroupLayouts\":[{\"LayoutPoint\":{\"x\":700,\"y\":60},\"IsDisplayCaption\":true,"
				+ "\"GroupCaption\":\"推荐\",\"GroupCaptionFont\":{\"Size\":22},\"CaptionLayouts\":[{\"ProductID\":\"\"}]}]}" });
		// C1's template is of a layout type this pad does not know
		db.execSQL("update MenuLayout set LayoutType = 'LAYOUT_STYLE_GRID' where CategoryID = 'C1'");
		db.close();
		// Only category taps follow the edits, so each edited template is read when its category
		// is opened by a tap; a font lacking Color and an unknown LayoutType must not stop either
		// category from opening.
		tapCategory(1);
		assertEquals("C2", selectedCategory());
		assertEquals("酸梅汤", openDish(0));
		tapCategory(0);
		assertEquals("C1", selectedCategory());
	}

	/** Slot k: region x from 40+620k to 620+620k, y 40..760; picture 10 inside, down to y 600. */
	private static String slot(int k) {
		// For example, k = 1 gives a region x 660..1240, a caption centre at x 950, and a picture
		// x 670..1230 by y 50..600.
		int x0 = 40 + 620 * k, x1 = x0 + 580;
		return "{\"ProductID\":\"\",\"CaptionLayout\":{\"CaptionLocationStyle\":\"clsBottom\","
				+ "\"CaptionStyle\":\"tcltNormal\",\"CenterPoint\":{\"x\":" + (x0 + 290) + ",\"y\":680}},"
				+ "\"LayoutRegion\":" + rect(x0, 40, x1, 760) + ",\"ImageRegion\":" + rect(x0 + 10, 50, x1 - 10, 600) + "}";
	}

	private static String rect(int l, int t, int r, int b) {
		// Four corner points clockwise from top-left: (l,t), (r,t), (r,b), (l,b).
		return "[{\"x\":" + l + ",\"y\":" + t + "},{\"x\":" + r + ",\"y\":" + t + "},{\"x\":" + r + ",\"y\":" + b
				+ "},{\"x\":" + l + ",\"y\":" + b + "}]";
	}

	/**
	 * Writes one category, its dishes each with one default unit, and a single template row with
	 * PageNo -1 holding two slots. Product IDs are id+"P"+i and codes code+i. Prices are 18+10i,
	 * so C1's dishes cost 18, 28 and 38. Each unit has factor 1 and its product's retail price.
	 */
	private static void addCategory(SQLiteDatabase db, String id, String name, String code, String... dishes) {
		ProductCategoryDb category = new ProductCategoryDb();
		category.CategoryID = id;
		category.Name = name;
		category.Code = code;
		category.MenuTypeSet = "TYPESET_TYPE_ALL";
		new ProductCategoryDbService(db).adds(Collections.singletonList(category));

		List<ProductDb> products = new ArrayList<ProductDb>();
		List<UnitDb> units = new ArrayList<UnitDb>();
		for (int i = 0; i < dishes.length; i++) {
			ProductDb p = new ProductDb();
			p.ProductID = id + "P" + i;
			p.CategoryID = id;
			p.Name = dishes[i];
			p.Code = code + i;
			p.PinyinName = "py";
			p.RetailPrice = 18 + 10 * i;
			p.DefaultUnitID = p.ProductID + "U";
			products.add(p);
			UnitDb u = new UnitDb();
			u.UnitID = p.DefaultUnitID;
			u.ProductID = p.ProductID;
			u.Name = "份";
			u.Factor = 1;
			u.RetailPrice = p.RetailPrice;
			units.add(u);
		}
		new ProductDbService(db).adds(products);
		new UnitDbService(db).adds(units);

		MenuLayoutDb layout = new MenuLayoutDb();
		layout.LayoutID = id + "L";
		layout.CategoryID = id;
		layout.ScreenWidthPix = 1280;
		layout.ScreenHeigthPix = 800;
		layout.PageWidthDip = 1280;
		layout.PageHeigthDip = 800;
		layout.LayoutType = "LAYOUT_STYLE_FREE";
		layout.FontStyleJSON = FONT;
		layout.LayoutStyleJSON = "{\"ImageLayouts\":[" + slot(0) + "," + slot(1) + "],\"CaptionGroupLayouts\":[]}";
		layout.PageNo = -1;
		new MenuLayoutDbService(db).adds(Collections.singletonList(layout));
	}

	private String selectedCategory() {
		ListView list = (ListView) controller.get().findViewById(R.id.listProductCategory);
		// Reads the selection from the list adapter rather than from which row looks highlighted.
		return ((ListViewCategoryAdapter) list.getAdapter()).getSelectItem().CategoryID;
	}

	private void tapCategory(int position) {
		ListView list = (ListView) controller.get().findViewById(R.id.listProductCategory);
		// performItemClick is given the child view at that position, so the list rows must already
		// be laid out; idling then runs what the click posts.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 80 ms apart; equal points make a tap, points far apart a horizontal
		// swipe.
		menuShow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		menuShow.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x1, y1, 0));
		// Past the double-tap timeout, so two taps stay two taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** direction -1: the finger moves left (next page); 1: right. */
	private void swipe(int direction) {
		// For example, on a 1280-pixel-wide view, direction -1 moves the finger from about x 1067
		// to about x 213 at half height.
		float w = menuShow.getWidth(), y = menuShow.getHeight() / 2f;
		touch(w / 2 - direction * w / 3, y, w / 2 + direction * w / 3, y);
	}

	/** Template point to view pixels. */
	private void tapPage(double x, double y) {
		// The template page is 1280x800, so the point is scaled by the view's real size; on a
		// 1280x800 view a point maps to the same pixels.
		float px = (float) (x * menuShow.getWidth() / 1280), py = (float) (y * menuShow.getHeight() / 800);
		touch(px, py, px, py);
	}

	private void tapPageNumber(int index, int total, int current) {
		frame(); // the number strip gets its hit boxes when drawn
		// The same boxes, from an indexer laid out as MenuShow's own.
		PageIndexer indexer = new PageIndexer(total, menuShow.getWidth(), menuShow.getHeight(), current);
		indexer.DrawAndCreateIndexers(new Canvas(Bitmap.createBitmap(menuShow.getWidth(),
				menuShow.getHeight(), Bitmap.Config.ARGB_8888)));
		// Taps the centre of the chosen number's box, with x from centerX and y averaged from top
		// and bottom.
		Rect2D b = indexer.getIndexers().get(index).getBound();
		touch((float) b.centerX(), (float) (b.top + b.bottom) / 2, (float) b.centerX(), (float) (b.top + b.bottom) / 2);
	}

	/** Taps the dish of slot k (selecting it), then its order button; returns the dialog's dish. */
	private String openDish(int k) {
		// The picture of slot k spans x 50+620k to 610+620k and y 50 to 600, matching slot's
		// ImageRegion.
		double x0 = 50 + 620 * k, x1 = x0 + 560, y0 = 50, y1 = 600;
		tapPage((x0 + x1) / 2, (y0 + y1) / 2);
		// The button sits 30 % of the way from the picture's lower-right corner to its centre.
		tapPage(x1 + 0.3 * ((x0 + x1) / 2 - x1), y1 + 0.3 * ((y0 + y1) / 2 - y1));

		// Only a showing DishLineEditDialog passes; it is dismissed and the looper idled so the
		// next call starts with no dialog open.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DishLineEditDialog && dialog.isShowing());
		String name = ((TextView) dialog.findViewById(R.id.textDishName)).getText().toString();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return name;
	}

	private void saveScreenshot(String name) throws Exception {
		// Joins every thread whose stack text mentions AsyncDrawImageRunable, so pictures drawn
		// off the main thread are finished before the screenshot; a thread that has already ended
		// makes join return at once.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(e.getValue()).contains("AsyncDrawImageRunable")) {
				e.getKey().join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		PadHarness.shot(controller.get(), name);
	}

	/** Draws the window as the screen would (Robolectric does not draw on its own). */
	private Bitmap frame() {
		// The returned bitmap goes unused by tapPageNumber, which needs only the drawing pass.
		View root = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}
}
