/*
 * Robolectric tests of the customer bill screen (DiningBillActivity) and of submitting it on a
 * table (OpenBillActivity), each against a freshly synced back-office server. Dishes go into the
 * app-wide shop cart through DishLineEditDialog, just as the menu adds them, and each test orders
 * before building the bill screen that lists them. Helpers render the bill list as a "|"-separated
 * string, tap rows and grid items, and poll with until for data that loads on background threads.
 * Tests cover line edits and totals, the dish dialog's surcharge, unit, package and keypad
 * handling, opening a table and adding to it through history, and each refusal on submit,
 * including a stale table version.
 */
package obmevex.pad.ui.diningbill;

import static obmevex.pad.PadHarness.app;
import static obmevex.pad.PadHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import obmevex.common.Util;
import obmevex.pad.PadHarness;
import obmevex.pad.R;
import obmevex.pad.common.AppSetting;
import obmevex.pad.db.entity.CookNoteDb;
import obmevex.pad.db.entity.DiningBillLineAssembleViewDb;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.service.DiningService;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.ui.diningmenu.DishLineEditDialog;
import obmevex.pad.ui.diningmenu.DishPackageAdapter;

/** J11 customer bill (DiningBillActivity), J12 submitting it on a table (OpenBillActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerBillTest {
	private BackOfficeServer server;

	@Before
	public void setUp() throws Exception {
		server = PadHarness.startServer();
		PadHarness.sync();
		app().getAppSetting().IsWaiterCheck = false;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * A plain Activity hosts the dialog; the product is added as a new line on the shared shop
	 * cart bill before the dialog is shown, and the caller presses its buttons.
	 */
	private static DishLineEditDialog dishDialog(String productId) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DishLineEditDialog dialog = new DishLineEditDialog(host);
		dialog.addDiningLine(app().getShopCartBill(), productId);
		dialog.show();
		return dialog;
	}

	/** Orders a dish as the menu's dish dialog does: addDiningLine on the cart, then OK. */
	private static void order(String productId) {
		// OK commits the line to the cart; idling runs whatever the dialog posted.
		dishDialog(productId).findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void shot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		PadHarness.shot(activity, name);
	}

	/**
	 * Searches from the decor view so the same helper serves activities, dialog windows and
	 * rendered rows.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list's rows as "header name qty" / "dish qty amount", in order. */
	private static String rows(DiningBillActivity bill) {
		ListView list = (ListView) bill.findViewById(R.id.lvDiningBill);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			CateDishListItem item = (CateDishListItem) list.getAdapter().getItem(i);
			s.append(item.IsCategory ? text(row, R.id.txtCateName) + " " + text(row, R.id.txtCateQty)
					: text(row, R.id.txtName) + " " + text(row, R.id.txtQty) + " " + text(row, R.id.txtAmount)).append('|');
		}
		return s.toString();
	}

	private static String total(Activity activity) {
		return text(activity, R.id.txtTotolAmount);
	}

	/**
	 * Idles first so the list has laid out its children; getChildAt counts visible children, which
	 * equals the adapter position only while the list is unscrolled.
	 */
	private static View row(DiningBillActivity bill, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) bill.findViewById(R.id.lvDiningBill)).getChildAt(position);
	}

	private static void tapRow(DiningBillActivity bill, int position) {
		((ListView) bill.findViewById(R.id.lvDiningBill)).performItemClick(row(bill, position), position, position);
	}

	/**
	 * A product missing from the sum map reads as 0, so a deleted dish gives 0 rather than a null.
	 */
	private static double ordered(String productId) {
		Double qty = app().getDiningDishSum().getProductSumKey().get(productId);
		return qty == null ? 0 : qty;
	}

	@Test
	public void billShowsCartAndItsEditsChangeLinesTotalsAndMenuCounts() throws Exception {
		order("P001");
		order("P007");
		order("P002");
		DiningBillActivity bill = Robolectric.buildActivity(DiningBillActivity.class).setup().get();
		// Positions are 0 hot-dish header, 1 and 2 its dishes, 3 cold-dish header and 4 its dish;
		// the total is 38 + 32 + 12 = 82.
		assertEquals("热菜 2份|宫保鸡丁 1份 ¥38.00|鱼香肉丝 1份 ¥32.00|凉菜 1份|拍黄瓜 1份 ¥12.00|", rows(bill));
		assertEquals("¥82.00", total(bill));

		// Two adds and one delete leave 2 portions: 2 × 38 = 76, so the total is 76 + 32 + 12 =
		// 120.
		tapRow(bill, 1); // 宫保鸡丁: + + -
		row(bill, 1).findViewById(R.id.btnQtyAdd).performClick();
		row(bill, 1).findViewById(R.id.btnQtyAdd).performClick();
		row(bill, 1).findViewById(R.id.btnQtyDel).performClick();
		shot(bill, "bill-plus");
		assertTrue(rows(bill).contains("|宫保鸡丁 2份 ¥76.00|"));
		assertEquals("¥120.00", total(bill));
		assertEquals(2, ordered("P001"), 0);

		// Deleting the 12.00 line gives 120 - 12 = 108, and the dish drops out of the menu count
		// map.
		tapRow(bill, 4); // 拍黄瓜
		bill.findViewById(R.id.btnLineDelete).performClick();
		assertFalse(rows(bill).contains("拍黄瓜"));
		assertEquals("¥108.00", total(bill));
		assertEquals(0, ordered("P007"), 0);

		// One more portion in the dialog gives 2 × 32 = 64, and the total becomes 76 + 64 = 140.
		tapRow(bill, 2); // 鱼香肉丝: edit, + in the dish dialog, OK
		bill.findViewById(R.id.btnLineEdit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DishLineEditDialog && dialog.isShowing());
		assertEquals("鱼香肉丝", text(dialog.getWindow().getDecorView(), R.id.textDishName));
		dialog.findViewById(R.id.textDishAdd).performClick();
		dialog.findViewById(R.id.btnOk).performClick();
		assertTrue(rows(bill).contains("|鱼香肉丝 2份 ¥64.00|"));
		assertEquals("¥140.00", total(bill));
		assertEquals(2, ordered("P002"), 0);
		assertTrue(((RadioButton) bill.findViewById(R.id.radioBtnJq)).isChecked());
		shot(bill, "bill-edited");
	}

	/**
	 * Renders the row through the adapter, because the dialog's lists may not be laid out.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void dishDialogKeepsSurchargeUnitAndPackageItemsInStep() throws Exception {
		// Whole-bill discount is switched on before any dialog is built, so every price below is
		// discounted.
		app().getAppSetting().IsAllDiscount = true;
		app().getAppSetting().AllDiscount = 9;
		DishLineEditDialog dialog = dishDialog("P001");
		// Picks the 加蛋 cook note, clicks the first selected method and the radioBtnJiaj option,
		// then OK; the saved first line's AddPrice is 0.
		dialog.findViewById(R.id.rbTabMethod).performClick();
		ListView methods = (ListView) dialog.findViewById(R.id.listview_method);
		for (int i = 0; i < methods.getAdapter().getCount(); i++)
			if ("加蛋".equals(((CookNoteDb) methods.getAdapter().getItem(i)).Note))
				click(methods, i);
		click((ListView) dialog.findViewById(R.id.listview_dining_method_select), 0);
		dialog.findViewById(R.id.radioBtnJiaj).performClick();
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals(0, app().getShopCartBill().getBilllines().get(0).AddPrice, 0);

		dialog = dishDialog("P015"); // 1 -> 0 -> still 0 -> 1
		dialog.findViewById(R.id.textDishDel).performClick();
		dialog.findViewById(R.id.textDishDel).performClick();
		dialog.findViewById(R.id.textDishAdd).performClick();
		// After the quantity returns to 1 the package items hold 1, 1 and 2; one more on item 1
		// makes its amount 21.6.
		ListView items = (ListView) dialog.findViewById(R.id.listview_package);
		List<DiningBillLineAssembleViewDb> assembles = ((DishPackageAdapter) items.getAdapter()).getAssembleListList();
		assertEquals("1.0 1.0 2.0", assembles.get(0).Quantity + " " + assembles.get(1).Quantity + " " + assembles.get(2).Quantity);
		items.getAdapter().getView(1, null, items).findViewById(R.id.btnQtyAdd).performClick();
		assertEquals(21.6, assembles.get(1).Amount, 0.001);
		dialog.findViewById(R.id.btnOk).performClick();

		order("P006"); // 整只 by default, changed to 半只 on the bill
		order("P010"); // 米饭, counted by persons
		DiningBillActivity bill = Robolectric.buildActivity(DiningBillActivity.class).setup().get();
		// The rendered row string's index in the split list is the adapter position to tap.
		tapRow(bill, Arrays.asList(rows(bill).split("\\|")).indexOf("北京烤鸭 1整只 ¥151.20"));
		bill.findViewById(R.id.btnLineEdit).performClick();
		// Unit radio buttons carry their unit ID as a tag; the one tagged U006A is clicked, then
		// radioBtnJiaoq, and the line shows 1半只 ¥79.20.
		RadioGroup units = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupUnit);
		for (int i = 0; i < units.getChildCount(); i++)
			if ("U006A".equals(units.getChildAt(i).getTag(R.id.tag_unit_unitID)))
				units.getChildAt(i).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radioBtnJiaoq).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(rows(bill), rows(bill).contains("|北京烤鸭 1半只 ¥79.20|"));

		// The rice line opens the dialog on that dish, which is then cancelled without changes.
		tapRow(bill, Arrays.asList(rows(bill).split("\\|")).indexOf("米饭 1碗 ¥1.80"));
		bill.findViewById(R.id.btnLineEdit).performClick();
		assertEquals("米饭", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textDishName));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		tapRow(bill, 1); // 宫保鸡丁, 加急: deleted, 北京烤鸭 (叫起) is drawn in its row
		bill.findViewById(R.id.btnLineDelete).performClick();
		// Once row 1 is deleted, the duck line fills that row and its 叫起 status is drawn in
		// royalblue.
		TextView status = (TextView) row(bill, 1).findViewById(R.id.txtStatus);
		assertEquals("叫起", status.getText().toString());
		assertEquals(app().getResources().getColor(R.color.royalblue), status.getCurrentTextColor());

		dishDialog("P007").findViewById(R.id.textQty).performClick(); // keypad on the shown 1: + 2, OK
		View keys = shadowOf(app()).getLatestPopupWindow().getContentView();
		keys.findViewById(R.id.keyboard_btn_add).performClick();
		keys.findViewById(R.id.keyboard_btn2).performClick();
		keys.findViewById(R.id.keyboard_btn_ok).performClick();
		dishDialog("P004").findViewById(R.id.llayPrice).performClick(); // current price: the shown ¥68.00 - 70, OK
		keys = shadowOf(app()).getLatestPopupWindow().getContentView();
		keys.findViewById(R.id.keyboard_btn_subt).performClick();
		keys.findViewById(R.id.keyboard_btn7).performClick();
		keys.findViewById(R.id.keyboard_btn0).performClick();
		keys.findViewById(R.id.keyboard_btn_ok).performClick();
		String saved = "";
		for (DiningBillLineViewDb line : app().getShopCartBill().getBilllines())
			saved += line.ProductID + " " + line.Quantity + " " + line.Price + "|";
		// The keypad made the quantity 1 + 2 = 3 and the price 68 - 70 = -2.
		assertTrue(saved, saved.contains("P007 3.0 12.0|") && saved.contains("P004 1.0 -2.0|"));
	}

	/** Presses 下单 on the bill screen (no waiter check, no locked table) and opens what it starts. */
	private static OpenBillActivity submitScreen(DiningBillActivity bill) throws Exception {
		bill.findViewById(R.id.btnDiningBill).performClick();
		final OpenBillActivity open = Robolectric.buildActivity(OpenBillActivity.class,
				shadowOf(bill).getNextStartedActivity()).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !Util.IsEmpty(app().getUserLoginID()) && text(open, R.id.txtBizTime).length() > 0
						&& ((GridView) open.findViewById(R.id.gvTable)).getChildCount() > 0;
			}
		});
		return open;
	}

	/**
	 * Waits until the grid has laid out more than position children before clicking that child.
	 */
	private static void tapItem(Activity activity, int gridId, final int position) throws Exception {
		final AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > position;
			}
		});
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/**
	 * Submitting ends either with the activity finishing on success or with the button enabled
	 * again on refusal, so either one ends the wait.
	 */
	private static void submit(final OpenBillActivity open) throws Exception {
		open.findViewById(R.id.btnDiningBill).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return open.isFinishing() || open.findViewById(R.id.btnDiningBill).isEnabled();
			}
		});
	}

	@Test
	public void submitOpensTableThenHistoryShowsItAndNextOrderAddsToIt() throws Exception {
		order("P001");
		order("P003");
		OpenBillActivity open = submitScreen(Robolectric.buildActivity(DiningBillActivity.class).setup().get());
		// Table position 1 is A02, free, so it is flagged as a new table with a default of 4
		// persons; key 3 then sets 3 persons.
		tapItem(open, R.id.gvTable, 1);
		assertEquals("A02 [开新台] 4", text(open, R.id.textTableName) + " " + text(open, R.id.textTableFlag) + " "
				+ text(open, R.id.textPersons));
		open.findViewById(R.id.llayNumBtn).findViewWithTag("3").performClick();
		// Focusing a selector shows its grid, so the memo and employee grids are tapped after
		// focusing their selectors.
		open.findViewById(R.id.llayNoteSelect).requestFocus();
		tapItem(open, R.id.gvMemo, 0);
		open.findViewById(R.id.llayEmployeeSelect).requestFocus();
		tapItem(open, R.id.gvEmployee, 1);
		shot(open, "openbill-new");
		submit(open);
		assertTrue(open.isFinishing());
		assertEquals("\"A02\" 餐台下单成功！", ShadowToast.getTextOfLatestToast());
		// Success empties the cart, and the server bill holds A02, 3 persons, waiter E02, the
		// picked note and both lines.
		assertEquals(0, app().getShopCartBill().getBilllines().size());
		DiningBillViewDb served = new DiningService().GetDiningBillByID(app().getLastCustomerDiningBillID());
		assertEquals("A02 3 E02 尽快上菜 2", served.TableName + " " + served.Persons + " " + served.WaiterID + " "
				+ served.BillNotes + " " + served.getBilllines().size());

		// History is requested and the screen destroyed at once; each worker thread whose class
		// name ends in ThreadTask$ExecuteThread is joined for up to 20 s, then idling runs the
		// callbacks those threads posted after the screen was gone.
		ActivityController<DiningBillActivity> left = Robolectric.buildActivity(DiningBillActivity.class).setup();
		left.get().onViewHistoryClick(null); // and the screen is left before the bill arrives
		left.pause().stop().destroy();
		for (Thread fetch : Thread.getAllStackTraces().keySet())
			if (fetch.getClass().getName().endsWith("ThreadTask$ExecuteThread"))
				fetch.join(20000);
		shadowOf(Looper.getMainLooper()).idle();

		order("P002");
		final DiningBillActivity bill = Robolectric.buildActivity(DiningBillActivity.class).setup().get();
		bill.onViewHistoryClick(null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return bill.findViewById(R.id.txtTableName).getVisibility() == View.VISIBLE;
			}
		});
		// History merges the served lines with the new cart dish: 38 + 22 + 32 = 92 on table A02.
		assertEquals("热菜 3份|宫保鸡丁 1份 ¥38.00|麻婆豆腐 1份 ¥22.00|鱼香肉丝 1份 ¥32.00|", rows(bill));
		assertEquals("¥92.00 A02", total(bill) + " " + text(bill, R.id.txtTableName));
		shot(bill, "bill-history");

		// The bill now belongs to A02, so the submit screen shows the add-dishes flag with the
		// earlier persons and employee.
		open = submitScreen(bill);
		assertEquals("A02 [加菜] 3 李四", text(open, R.id.textTableName) + " " + text(open, R.id.textTableFlag) + " "
				+ text(open, R.id.textPersons) + " " + text(open, R.id.textEmploye));
		shot(open, "openbill-add");
		submit(open);
		assertEquals("\"A02\" 餐台下单成功！", ShadowToast.getTextOfLatestToast());
		// The add-on submit leaves the served bill with 2 + 1 = 3 lines.
		assertEquals(3, new DiningService().GetDiningBillByID(served.BillID).getBilllines().size());

		// an order on a locked table keeps the customer's login, as the other orders do
		app().getAppSetting().DiningType = AppSetting.CustomerDiningType.Fix;
		// With the Fix dining type and a lock table, 下单 passes the locked table ID straight in the
		// intent.
		app().getAppSetting().LockTableID = "T01";
		DiningBillActivity locked = Robolectric.buildActivity(DiningBillActivity.class).setup().get();
		locked.findViewById(R.id.btnDiningBill).performClick();
		assertEquals("T01", shadowOf(locked).getNextStartedActivity().getStringExtra("TableID"));
		assertEquals("_DINNING_CUSTOMER", app().getUserLoginID());
	}

	@Test
	public void submitRefusesEmptyCartNoTableNoPersonsAndReloadsTablesOnStaleVersion() throws Exception {
		// An empty cart is refused with a toast before any table check.
		OpenBillActivity open = submitScreen(Robolectric.buildActivity(DiningBillActivity.class).setup().get());
		open.findViewById(R.id.btnDiningBill).performClick();
		assertEquals("您还没有点菜，不能下单哦！", ShadowToast.getTextOfLatestToast());

		order("P001");
		open = submitScreen(Robolectric.buildActivity(DiningBillActivity.class).setup().get());
		open.findViewById(R.id.btnDiningBill).performClick();
		assertEquals("请选择一个点菜的餐台", ShadowToast.getTextOfLatestToast());

		tapItem(open, R.id.gvTable, 0);
		// The C key clears the persons, so the next press is refused for missing persons.
		open.findViewById(R.id.llayNumBtn1).findViewWithTag("C").performClick();
		open.findViewById(R.id.btnDiningBill).performClick();
		assertEquals("请设置人数", ShadowToast.getTextOfLatestToast());

		// Another pad opens A01 meanwhile, so the version this screen holds is stale.
		open.findViewById(R.id.llayNumBtn).findViewWithTag("2").performClick();
		// Opening T01 directly with the version it holds now leaves the version on this screen out
		// of date.
		DiningTableViewDb a01 = new DiningTableService().getTableByTypeID("", "T01").get(0);
		assertTrue(new DiningService().DiningOpenTable("T01", 4, "", "", "BT1", "U01", a01.DataVersion).getBoolean("Success"));
		submit(open);
		// The refusal keeps the cart and reloads the tables, after which A01 shows as add-dishes
		// with the 4 persons opened elsewhere.
		assertEquals("餐台/账单已被修改，请刷新后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app().getShopCartBill().getBilllines().size());
		final OpenBillActivity reloaded = open;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "[加菜]".equals(text(reloaded, R.id.textTableFlag));
			}
		});
		assertEquals("A01 4", text(open, R.id.textTableName) + " " + text(open, R.id.textPersons));
		shot(open, "openbill-cr");
	}
}
