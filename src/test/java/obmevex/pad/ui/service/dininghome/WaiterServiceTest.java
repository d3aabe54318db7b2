/*
 * Robolectric tests that drive the waiter's dining-home screens against a local back-office
 * server, checking each result both on screen and in the data read back through the pad's
 * services. Each test starts from a logged-in waiter, a bound notify service and a home screen
 * whose table grid has loaded. The main looper is paused, so the helpers idle it before and after
 * each gesture, and `until` waits for work that finishes off the main thread. Tables and bills
 * that another pad would create are made straight through the services, which lets each test start
 * from a known dining state. Screens and dialogs are saved as images through `snap`.
 */
package obmevex.pad.ui.service.dininghome;

import static obmevex.pad.PadHarness.app;
import static obmevex.pad.PadHarness.startServer;
import static obmevex.pad.PadHarness.sync;
import static obmevex.pad.PadHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backoffice.BackOfficeServer;
import obmevex.common.service.RemoteService;
import obmevex.common.service.notify.NotifyMessage;
import obmevex.common.service.notify.NotifyService;
import obmevex.pad.PadHarness;
import obmevex.pad.R;
import obmevex.pad.db.DiningBillDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.entity.DiningBillLineAssembleViewDb;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.service.CommonService;
import obmevex.pad.service.DiningService;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.service.ObmevexScreenService;
import obmevex.pad.ui.UserLoginActivity;
import obmevex.pad.ui.diningbill.GridViewTableAdapter;
import obmevex.pad.ui.diningbill.ListViewDishAdapter;

/** The waiter's service screens (J14-J24) from a waiter's login, against the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaiterServiceTest {
	/**
	 * Started fresh for each test; the push test replaces it after stopping it, so tearDown stops
	 * whichever instance is current.
	 */
	private BackOfficeServer server;
	/**
	 * Created by hand and handed out as the bound binder, so tests can destroy it and reach its
	 * listener by reflection.
	 */
	private ServiceController<NotifyService> notify;
	/**
	 * Kept so the user-switch test can tear down the old activity and replace both controller and
	 * `home`.
	 */
	private ActivityController<DiningHomeActivity> controller;
	private DiningHomeActivity home;

	/**
	 * The order matters: the server must run before the sync and login, and the notify binder must
	 * be registered before the activity binds to it during setup.
	 */
	@Before
	public void setUp() throws Exception {
		server = startServer();
		sync();
		// The waiter logs in through the service layer before the activity exists, so the home
		// screen opens already under that user.
		assertEquals("", new CommonService().UserLoginIn("zhangsan", "1234", new HashMap<String, String>()));
		notify = Robolectric.buildService(NotifyService.class).create();
		// Robolectric returns this binder for any bindService call to NotifyService, so the
		// activity talks to the service created above.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NotifyService.class),
				notify.get().onBind(null));
		controller = Robolectric.buildActivity(DiningHomeActivity.class).setup();
		home = controller.get();
		// Child views exist only once the table grid has been both loaded and laid out, which
		// `tap` needs.
		until(() -> grid(R.id.gvTable).getChildCount() > 0);
	}

	/**
	 * The notify service is destroyed before the server stops, so its listener is not still
	 * reconnecting when the server goes away.
	 */
	@After
	public void tearDown() {
		notify.destroy();
		server.stop();
	}

	/**
	 * The activity swaps its screens in and out under the single tag "fragment", so every lookup
	 * follows whichever screen is current.
	 */
	private Fragment fragment() {
		return home.getFragmentManager().findFragmentByTag("fragment");
	}

	private AdapterView<?> grid(int id) {
		return (AdapterView<?>) fragment().getView().findViewById(id);
	}

	private View view(int id) {
		return fragment().getView().findViewById(id);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so the adapter's latest data is laid out, then again so the click's posted work
	 * runs before the caller asserts.
	 */
	private static void tap(AdapterView<?> list, int position) {
		idle();
		// The child index is the adapter position less the first visible one; for example,
		// position 3 with row 1 at the top is child 2. The position is also passed as the row id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/** A finger's tap on the view. */
	private static void touch(View v) {
		// A down and an up at the view's centre, 50 ms apart, go through dispatchTouchEvent, so
		// both touch listeners and click handling see one tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		idle();
	}

	private void snap(String name) throws Exception {
		snap(home.getWindow().getDecorView(), name);
	}

	/** Draws a window's root view (an activity's or a dialog's) to target/screens/name.png. */
	private static void snap(View root, String name) throws Exception {
		idle();
		PadHarness.shot(root, name);
	}

	/**
	 * Idling first lets a dialog shown from posted work exist before the latest one is taken.
	 */
	private static Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(fragment().getView(), id);
	}

	/**
	 * Throws if the service finds no table with that id, since the first match is taken.
	 */
	private static DiningTableViewDb table(String id) {
		return new DiningTableService().getTableByTypeID("", id).get(0);
	}

	/**
	 * The first type shows four tables and the second shows two. With a free table selected, only
	 * opening is enabled; opening then leads straight into adding dishes for the new bill.
	 */
	@Test
	public void overviewShowsTypesAndTableStatesThenOpensATableIntoAddDishes() throws Exception {
		AdapterView<?> types = grid(R.id.listviewTableType);
		assertEquals(2, types.getCount());
		assertEquals(4, grid(R.id.gvTable).getCount());
		assertTrue(view(R.id.btnOpenTable).isEnabled());
		assertFalse(view(R.id.btnDining).isEnabled());
		assertFalse(view(R.id.btnViewDining).isEnabled());
		tap(types, 1);
		until(() -> grid(R.id.gvTable).getCount() == 2);
		tap(grid(R.id.gvTable), 1);
		snap("waiter-home");

		view(R.id.btnOpenTable).performClick();
		// The business time is filled in after the screen appears, so the test waits for it before
		// reading the screen.
		until(() -> fragment() instanceof OpenTableFragment && ((TextView) view(R.id.txtBizTime)).length() > 0);
		assertEquals("芙蓉厅", text(R.id.textTableName));
		assertEquals("12", text(R.id.textPersons));
		// The number pad sets the persons to 3, which the stored table shows below.
		view(R.id.btnNum3).performClick();
		touch(view(R.id.llayNoteSelect));
		((EditText) view(R.id.editNote)).setText("靠窗");
		touch(view(R.id.llayEmployeeSelect));
		until(() -> grid(R.id.gvEmployee).getChildCount() == 2);
		// The second of the two staff entries becomes the table's waiter, as checked in the stored
		// table.
		tap(grid(R.id.gvEmployee), 1);
		snap("waiter-opentable");
		view(R.id.btnOpenTable).performClick();
		until(() -> fragment() instanceof AddBillFragment);
		assertEquals("\"芙蓉厅\" 餐台开台成功", ShadowToast.getTextOfLatestToast());
		DiningTableViewDb t06 = table("T06");
		assertEquals("DINING", t06.DiningStatus);
		assertEquals(3, t06.Persons);
		assertEquals("李四", t06.WaiterName);
		assertEquals("靠窗", t06.CheckOutNotes);
		// The add-dishes screen receives the new bill's id as an argument, and it must equal the
		// bill now linked to the table.
		assertEquals(t06.DiningBillID, fragment().getArguments().getString("BillID"));
		until(() -> ((TextView) view(R.id.txtTableName)).length() > 0);
		assertEquals("芙蓉厅", text(R.id.txtTableName));
		snap("waiter-addbill-new");
	}

	/** Opens a table as another pad would, straight through the service. */
	private static String open(String tableId) throws Exception {
		// The first bill-type and staff ids, with the table's current DataVersion, are enough for
		// the service to open the table.
		return new DiningService().DiningOpenTable(tableId, 2, "", "E01", "BT1", "U01", table(tableId).DataVersion)
				.getJSONObject("DataValue").getString("BillID");
	}

	/** Opens a table and orders two of each dish on it, straight through the services; gift gives them away. */
	private static String order(String tableId, boolean gift, String... productIds) throws Exception {
		// Builds the lines locally on the bill fetched after opening, then saves them together in
		// one SaveDiningBill call.
		DiningService service = new DiningService();
		DiningBillViewDb bill = service.GetDiningBillByID(open(tableId));
		SQLiteDatabase db = new ObmevexDbHelper(app()).getReadableDatabase();
		for (String productId : productIds) {
			DiningBillLineViewDb line = new DiningBillDbService(db).AddNewBillLine(productId, 2.0);
			// A gift moves the whole quantity into GiveQty, so each line is 2 given and 0 paid.
			if (gift) {
				line.GiveQty = line.Quantity;
				line.Quantity = 0;
			}
			bill.AddBillline(line);
		}
		// The database handle is closed before saving, once the lines have been built.
		db.close();
		assertTrue(service.SaveDiningBill(bill).getBoolean("Success"));
		return bill.BillID;
	}

	/**
	 * Covers dish search by code, name and initials, sold-out items, gifting and un-gifting, bill
	 * notes and the whole-bill call-up, then checks what ordering stores.
	 */
	@Test
	public void addDishesBySearchGiftNotesAndCallUpThenOrderSavesTheBill() throws Exception {
		String billId = open("T02");
		home.findViewById(R.id.rbAddBill).performClick();
		// Only the bill opened on the second table is listed, so its add button goes to that bill.
		until(() -> fragment() instanceof AddBillSelectTableFragment && grid(R.id.gvDiningBill).getCount() == 1);
		view(R.id.btnAddBill).performClick();
		until(() -> fragment() instanceof AddBillFragment && ((TextView) view(R.id.txtTableName)).length() > 0);
		AdapterView<?> categories = grid(R.id.listviewCategory);
		AdapterView<?> products = grid(R.id.gvProduct);
		AdapterView<?> lines = grid(R.id.lvDiningBill);
		// This is the adapter's own list, so later asserts see lines as the screen adds or changes
		// them.
		List<DiningBillLineViewDb> items = ((ListViewAddBillLineAdapter) lines.getAdapter()).getListItems();
		assertEquals(6, categories.getCount());
		// Stock labels appear once stock has loaded, so the test waits for them first.
		until(() -> text(products.getChildAt(2), R.id.txtOutQty).equals("[剩5]"));
		tap(categories, 1);
		assertEquals("[售清]", text(products.getChildAt(1), R.id.txtOutQty));
		tap(products, 1);
		tap(products, 1);
		// Taps on the sold-out product add nothing to the bill.
		assertEquals(0, items.size());
		tap(categories, 0); // a new list starts with no dish selected
		// With nothing selected, adding one only shows a toast.
		view(R.id.btnAddOne).performClick();
		assertEquals("请选择一个菜品", ShadowToast.getTextOfLatestToast());

		EditText search = (EditText) view(R.id.editSearch);
		// The search box filters the same product grid by code, by name characters and by
		// initials.
		search.setText("01002");
		idle();
		assertEquals("鱼香肉丝", text(products.getChildAt(0), R.id.txtName));
		search.setText("肉");
		assertEquals(2, products.getCount());
		view(R.id.btnAddMany).performClick();
		Dialog dish = dialog();
		// The quantity dialog starts the dish at 1, so two presses of add make it 3, which the
		// assert at the end checks.
		dish.findViewById(R.id.textDishAdd).performClick();
		dish.findViewById(R.id.textDishAdd).performClick();
		dish.findViewById(R.id.btnOk).performClick();
		search.setText("gbjd");
		assertEquals(1, products.getCount());
		tap(products, 0);
		tap(products, 0);
		view(R.id.btnAddOne).performClick();
		assertEquals(2, items.size());
		assertEquals("鱼香肉丝", items.get(0).ProductName);
		assertEquals(3, items.get(0).Quantity, 0);
		assertEquals("宫保鸡丁", items.get(1).ProductName);
		assertEquals(2, items.get(1).Quantity, 0);

		tap(lines, 1);
		view(R.id.btnLineGift).performClick();
		// The giftable quantity equals the line's paid quantity, 2.
		Dialog gift = dialog();
		assertEquals("2", text(gift.getWindow().getDecorView(), R.id.textCanGiftQty));
		((TextView) gift.findViewById(R.id.textGiftQty)).setText("1");
		snap(gift.getWindow().getDecorView(), "waiter-gift");
		gift.findViewById(R.id.btnOk).performClick();
		idle();
		// Gifting moves units from Quantity to GiveQty, and the button then toggles back to
		// un-gifting.
		assertEquals(1, items.get(1).GiveQty, 0);
		assertEquals("不赠", text(R.id.btnLineGift));
		view(R.id.btnLineGift).performClick();
		assertEquals(0, items.get(1).GiveQty, 0);
		assertEquals(2, items.get(1).Quantity, 0);
		// This is the total with 3 fish and 2 chicken all paid; giving one chicken away drops the
		// stored payable to 134, so the chicken is 38 and the fish is 96 for three.
		assertEquals("¥172.00", text(R.id.txtTotalAmount));
		view(R.id.btnLineGift).performClick();
		gift = dialog();
		assertTrue(gift.isShowing());
		((TextView) gift.findViewById(R.id.textGiftQty)).setText("1");
		gift.findViewById(R.id.btnOk).performClick();

		// The first memo entry becomes the note. The call-up button then adds its own note, and
		// both are joined with ";".
		view(R.id.txtDiningNotes).performClick();
		Dialog notes = dialog();
		tap((AdapterView<?>) notes.findViewById(R.id.gvMemo), 0);
		snap(notes.getWindow().getDecorView(), "waiter-notes");
		notes.findViewById(R.id.btnOk).performClick();
		view(R.id.btnLineJiaoqi).performClick();
		assertEquals("整单叫起;尽快上菜", text(R.id.txtDiningNotes));
		snap("waiter-addbill");

		// Ordering returns to the home screen with the same table still selected, now dining, so
		// opening is disabled and adding is enabled.
		view(R.id.btnAddBill).performClick();
		until(() -> fragment() instanceof DiningHomeFragment && grid(R.id.gvTable).getChildCount() > 0);
		assertEquals("\"A02\" 餐台下单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("T02", ((DiningHomeFragment) fragment()).getSelectTableViewDb().TableID);
		assertFalse(view(R.id.btnOpenTable).isEnabled());
		assertTrue(view(R.id.btnDining).isEnabled());
		DiningBillViewDb bill = new DiningService().GetDiningBillByID(billId);
		assertEquals("整单叫起;尽快上菜", bill.BillNotes);
		DiningBillLineViewDb fish = bill.getBilllines().get(0), chicken = bill.getBilllines().get(1);
		assertEquals(3, fish.Quantity, 0);
		// The whole-bill call-up sets every stored line's status to JIAO_QI.
		assertEquals("JIAO_QI", fish.StatusID);
		assertEquals(1, chicken.Quantity, 0);
		assertEquals(1, chicken.GiveQty, 0);
		assertEquals("JIAO_QI", chicken.StatusID);
		assertEquals(96 + 38, bill.PayableAmount, 0.001);
		snap("waiter-ordered");
	}

	/**
	 * Two bills are set up first: a settled, all-gift bill on the first table and an open bill on
	 * the second. The test then works with the open bill's lines and switches between the two
	 * bills.
	 */
	@Test
	public void billOfTheSelectedTableReturnsADishWithAReasonUndoesItAndChasesTheKitchen() throws Exception {
		// The first table's rice and package are given away and its bill is checked out on the
		// server.
		server.checkout(order("T01", true, "P010", "P015"), 1);
		String billId = order("T02", false, "P001", "P007");
		// the back office leaves out false flags, surcharges and order times
		server.omitBillFields("IsCurrentPrice", "AddPrice", "AddAmount", "DiningTime");
		AdapterView<?> tables = grid(R.id.gvTable);
		// The grid learns of the service-made orders only on a refresh, so the test waits for the
		// second table to show as dining.
		until(() -> ((DiningTableViewDb) tables.getItemAtPosition(1)).DiningStatus.equals("DINING"));
		tap(tables, 1);
		home.findViewById(R.id.rbBill).performClick();
		until(() -> fragment() instanceof DiningBillFragment && grid(R.id.gvDiningBill).getCount() == 2
				&& grid(R.id.lvDiningBill).getCount() > 0);
		AdapterView<?> lines = grid(R.id.lvDiningBill);
		assertEquals("A02", ((GridViewDiningBillAdapter) grid(R.id.gvDiningBill).getAdapter()).getSelectItem().Name);
		assertEquals("宫保鸡丁", ((ListViewDishAdapter) lines.getAdapter()).getListItems().get(1).getBillLine().ProductName);
		tap(lines, 1);
		view(R.id.btnViewBill).performClick();
		Dialog dish = dialog();
		assertEquals("宫保鸡丁", text(dish.getWindow().getDecorView(), R.id.textDishName));
		// The dish dialog opened from the bill screen is view-only, so its OK button is hidden.
		assertEquals(View.INVISIBLE, dish.findViewById(R.id.btnOk).getVisibility());
		dish.findViewById(R.id.btnCancel).performClick();
		idle();

		view(R.id.btnReturn).performClick();
		Dialog ret = dialog();
		((TextView) ret.findViewById(R.id.textReturnQty)).setText("1");
		// Confirming without a reason shows a toast and opens the reason picker, which then
		// becomes the latest dialog.
		ret.findViewById(R.id.btnOk).performClick();
		assertEquals("请输入退菜原因！", ShadowToast.getTextOfLatestToast());
		Dialog reason = dialog();
		tap((AdapterView<?>) reason.findViewById(R.id.gvMemo), 0);
		snap(reason.getWindow().getDecorView(), "waiter-return-reason");
		reason.findViewById(R.id.btnOk).performClick();
		// The chosen reason is copied back into the return dialog before it is confirmed.
		assertEquals("客人不要了", text(ret.getWindow().getDecorView(), R.id.textReturnNotes));
		snap(ret.getWindow().getDecorView(), "waiter-return");
		ret.findViewById(R.id.btnOk).performClick();
		until(() -> "退菜成功".equals(ShadowToast.getTextOfLatestToast()) && text(R.id.btnReturn).equals("不退"));
		DiningBillLineViewDb line = new DiningService().GetDiningBillByID(billId).getBilllines().get(0);
		// Returning 1 of 2 moves one unit from Quantity into ReturnQty and stores the reason with
		// it.
		assertEquals(1, line.Quantity, 0);
		assertEquals(1, line.ReturnQty, 0);
		assertEquals("客人不要了", line.ReturnNotes);
		snap("waiter-bill-returned");

		// The toast is cleared so the wait below can only pass on a new success toast.
		ShadowToast.reset();
		// The same button, now reading un-return, undoes the return and restores Quantity 2 and
		// ReturnQty 0.
		view(R.id.btnReturn).performClick();
		until(() -> "退菜成功".equals(ShadowToast.getTextOfLatestToast()) && text(R.id.btnReturn).equals("退菜"));
		line = new DiningService().GetDiningBillByID(billId).getBilllines().get(0);
		assertEquals(2, line.Quantity, 0);
		assertEquals(0, line.ReturnQty, 0);

		view(R.id.btnCallDining).performClick();
		assertEquals("已成功发送了\"宫保鸡丁\"的催菜通知到后厨", ShadowToast.getTextOfLatestToast());

		tap(grid(R.id.gvDiningBill), 0); // row 1 stays selected: A01's rice, all given away
		until(() -> "米饭".equals(((ListViewDishAdapter) lines.getAdapter()).getListItems().get(1).getBillLine().ProductName));
		assertFalse(view(R.id.btnReturn).isEnabled());
		tap(lines, 0); // its category header
		view(R.id.btnCallDining).performClick();
		assertEquals("请选择一个需要催菜的菜品！", ShadowToast.getTextOfLatestToast());

		tap(lines, 3); // A01's package, settled: its items are shown read-only
		view(R.id.btnViewBill).performClick();
		AdapterView<?> items = (AdapterView<?>) dialog().findViewById(R.id.listview_package);
		DiningBillLineAssembleViewDb cola = (DiningBillLineAssembleViewDb) items.getItemAtPosition(3);
		// Clicking an item's name in a settled package leaves its Needed flag as it was.
		boolean needed = cola.Needed;
		items.getAdapter().getView(3, null, items).findViewById(R.id.textName).performClick();
		assertEquals(needed, cola.Needed);
		dialog().findViewById(R.id.btnCancel).performClick();
		tap(grid(R.id.gvDiningBill), 1); // A02 again: 拍黄瓜 is drawn in the package's row
		until(() -> "拍黄瓜".equals(((ListViewDishAdapter) lines.getAdapter()).getListItems().get(3).getBillLine().ProductName));
		idle();
		// The dish drawn in a package's row has its price shown in the lightblack colour.
		assertEquals(home.getResources().getColor(R.color.lightblack),
				((TextView) lines.getChildAt(3).findViewById(R.id.txtPrice)).getCurrentTextColor());
		// a bill without its dining date is no bill, not one without dishes
		server.omitBillFields("DiningDate");
		tap(grid(R.id.gvDiningBill), 1);
		// With DiningDate omitted, the bill loads as empty: no lines, no persons and no add
		// button.
		until(() -> lines.getCount() == 0);
		assertEquals("", text(R.id.txtPersons));
		assertFalse(view(R.id.btnAddBill).isEnabled());
	}

	/**
	 * Changing tables moves the open bill to a waiting table and flips both tables' states. With
	 * the server stopped, the change dialog has nothing to pick and the add-dishes screen never
	 * loads its bill.
	 */
	@Test
	public void changeTableMovesTheBillToAWaitingTableAndBothTablesShowIt() throws Exception {
		String billId = order("T01", false, "P002");
		AdapterView<?> tables = grid(R.id.gvTable);
		until(() -> ((DiningTableViewDb) tables.getItemAtPosition(0)).DiningStatus.equals("DINING"));
		tap(tables, 0);
		assertTrue(view(R.id.btnChangeTable).isEnabled());
		view(R.id.btnChangeTable).performClick();
		Dialog change = dialog();
		AdapterView<?> waiting = (AdapterView<?>) change.findViewById(R.id.gvTable);
		// The change dialog lists five waiting tables and names the source table in brackets.
		assertEquals(5, waiting.getCount());
		assertEquals("[A01]", text(change.getWindow().getDecorView(), R.id.textTableName));
		tap(waiting, 1);
		snap(change.getWindow().getDecorView(), "waiter-changetable");
		change.findViewById(R.id.btnOk).performClick();
		assertEquals("您已成功的更换餐台到[A03]", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isShowing());
		until(() -> ((DiningTableViewDb) tables.getItemAtPosition(0)).DiningStatus.equals("WAITING")
				&& ((DiningTableViewDb) tables.getItemAtPosition(2)).DiningStatus.equals("DINING"));
		// The target table now holds the same bill id that was ordered on the first table.
		assertEquals(billId, table("T03").DiningBillID);
		snap("waiter-changed");

		// the connection is lost: no waiting tables to change to, and 加菜 finds no bill
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		tap(tables, 2);
		server.stop();
		view(R.id.btnChangeTable).performClick();
		change = dialog();
		// Pressing OK with no waiting table chosen only shows a toast, and the dialog stays until
		// Cancel.
		change.findViewById(R.id.btnOk).performClick();
		assertEquals("请选择一个需要换台的餐台！", ShadowToast.getTextOfLatestToast());
		change.findViewById(R.id.btnCancel).performClick();
		view(R.id.btnDining).performClick();
		until(() -> fragment() instanceof AddBillFragment);
		((EditText) view(R.id.editSearch)).setText("01002");
		view(R.id.btnAddOne).performClick();
		// The bill could not load without the server, so adding a dish is refused with a toast.
		assertEquals("点菜单还没加载完成！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A table opened by a remote call reaches this screen, plays the notify sound and is listed in
	 * the messages dialog. The test then drops and restores the server and checks the connection
	 * sounds, the net icon and a screen-off that races a reconnect.
	 */
	@Test
	public void anotherPadsChangeArrivesAsAPushAndTheNetIconFollowsTheListener() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Each new player's shadow is appended in creation order, so `players` counts the sounds
		// played so far.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		AdapterView<?> tables = grid(R.id.gvTable);
		tap(tables, 0);
		// a pad at another station opens A01
		String body = String.format("{TableID:\"T01\",Persons:\"4\",CheckOutNotes:\"\",WaiterID:\"E02\",TimeID:\"BT1\","
				+ "OperatorID:\"U02\",EditStyle:\"new\",DataVersion:\"%s\"}", table("T01").DataVersion);
		new RemoteService().Call("{RequstType:\"callservice\",PackageName:\"DiningJService.TDiningJService\",ServiceName:"
				+ "\"DiningOpenTable\",DataValue:" + body + ",PosSiteID:\"PS09\",PosSiteName:\"平板09\",DeviceType:\"POS_PAD\"}");
		until(() -> ((DiningTableViewDb) tables.getItemAtPosition(0)).DiningStatus.equals("DINING"));
		// the tapped A01 stays selected, now as an open table, and its cell shows it
		assertEquals("T01", ((GridViewTableAdapter) tables.getAdapter()).getSelectItem().TableID);
		assertTrue(tables.getChildAt(0).findViewById(R.id.rlTableBox).isSelected());
		assertTrue(view(R.id.btnDining).isEnabled());
		// The first sound is the notify sound for the remote change.
		assertEquals(R.raw.notify, players.get(0).getSourceResId());
		// played through and released
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		snap("waiter-pushed");
		home.findViewById(R.id.btnMessage).performClick();
		Dialog messages = dialog();
		AdapterView<?> list = (AdapterView<?>) messages.findViewById(R.id.lvMessage);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("A01 开台 4人", text(row, R.id.txtMessage));
		assertEquals("平板09", text(row, R.id.txtPossite));
		snap(messages.getWindow().getDecorView(), "waiter-messages");
		tap(list, 0);
		// Tapping a message marks it as viewed.
		assertTrue(((NotifyMessage) list.getItemAtPosition(0)).isViewed());
		messages.findViewById(R.id.btnClose).performClick();

		// The port is kept so the new server listens where the listener reconnects.
		int port = server.getPort();
		server.stop();
		until(() -> players.size() == 2);
		assertEquals(R.raw.offline, players.get(1).getSourceResId());
		// Losing the server plays the offline sound and switches the net icon.
		assertEquals(R.drawable.icon_offline, shadowOf(((ImageView) home.findViewById(R.id.imageNet)).getDrawable()).getCreatedFromResId());
		server = new BackOfficeServer(port, "stubs/server/seed.json");
		server.start();
		// the listener retries every 10 s
		until(() -> players.size() == 3);
		assertEquals(R.raw.online, players.get(2).getSourceResId());
		assertEquals(R.drawable.icon_online, shadowOf(((ImageView) home.findViewById(R.id.imageNet)).getDrawable()).getCreatedFromResId());
		snap("waiter-online");
		// the screen turns off just as the next retry finds the server back, and on again
		server.stop();
		// Stopping again makes a fourth sound, going offline once more.
		until(() -> players.size() == 4);
		// Reflection reaches the notify service's private listener and its reconnect thread.
		Object listener = ReflectionHelpers.getField(notify.get(), "notifyListener");
		Thread retry = ReflectionHelpers.getField(listener, "reConnectThread");
		// While the test thread holds the listener's monitor, the retry that finds the server back
		// blocks on it.
		synchronized (listener) { // as the screen-off's stop() holds it
			server = new BackOfficeServer(port, "stubs/server/seed.json");
			server.start();
			until(() -> retry.getState() == Thread.State.BLOCKED);
			// waiting for the listener, the retry holds nothing that stop() needs
			assertEquals(0, ManagementFactory.getThreadMXBean().getThreadInfo(new long[] { retry.getId() }, true, false)[0]
					.getLockedMonitors().length);
			// The receiver runs on this thread during idle, and Java monitors are reentrant, so
			// stop() gets the listener lock that this block already holds.
			app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			idle();
		}
		// Once the block ends, the retry takes the monitor, finds the listener stopped and ends; a
		// 5 s join bounds the wait.
		retry.join(5000);
		assertFalse(retry.isAlive());
		// Turning the screen on starts the listener again, and the fifth sound is the online one.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		until(() -> players.size() == 5);
		assertEquals(R.raw.online, players.get(4).getSourceResId());
		// a service screen opened now finds the listener online
		DiningHomeActivity again = Robolectric.buildActivity(DiningHomeActivity.class).setup().get();
		idle();
		assertEquals(R.drawable.icon_online, shadowOf(((ImageView) again.findViewById(R.id.imageNet)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Tapping the user name opens the login screen; a successful login restarts the home screen as
	 * the new user. Exiting through the confirm dialog stops both services.
	 */
	@Test
	public void switchingUserRestartsTheServiceScreenAndExitStopsTheServices() throws Exception {
		home.findViewById(R.id.txtUserName).performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is asked to authenticate over the network.
		assertTrue(login.getBooleanExtra("IsNetAuth", false));
		// The second user is logged in through the service before the result arrives, so the
		// restarted screen shows that user.
		assertEquals("", new CommonService().UserLoginIn("shop1\\lisi", "5600", new HashMap<String, String>()));
		// An OK result finishes this screen and starts it again with the intent taken below.
		shadowOf(home).receiveResult(login, Activity.RESULT_OK, null);
		assertTrue(home.isFinishing());
		Intent restart = shadowOf(home).getNextStartedActivity();
		// The old activity is torn down before its replacement is built from the restart intent.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(DiningHomeActivity.class, restart).setup();
		home = controller.get();
		assertEquals("[ 李四 ]", text(home.getWindow().getDecorView(), R.id.txtUserName));
		// The restart leaves both services running.
		assertNull(shadowOf(app()).getNextStoppedService());

		ArrayList<View> exit = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(exit, "退出", View.FIND_VIEWS_WITH_TEXT);
		exit.get(0).performClick();
		AlertDialog confirm = (AlertDialog) dialog();
		snap(confirm.getWindow().getDecorView(), "waiter-exit");
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
		// onDestroy posts System.exit 200 ms ahead; the paused clock is never moved on after it
		controller.pause().stop().destroy();
		// Exiting stops the screen service first and the notify service second.
		assertEquals(ObmevexScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(NotifyService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}
}
