/*
 * Exercises the record screen opened from the main screen through AppRun's helpers: paging,
 * choosing a record and one of its entries, adding and removing a custom record, holding the plus
 * and minus buttons against the bounds, and parsing and writing the stored record string. Records
 * are seeded by writing the KEY_RECORD and KEY_CURRENT_RECORD preferences before start(). They are
 * read back through SPUtils into new lists, and the current record is read from RunningPool. The
 * view helpers go through the item field, so openItem must set it before find, row, arrow or
 * chooseRecord are used.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavo.project.bean.RecordEntry;
import com.evsavo.project.bean.RecordInfo;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.view.SwitchContentView;
import com.evsavo.project.utils.RunningPool;
import com.evsavo.project.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Records; the record string's round trip and skipped fields; the -30..300 bounds. */
public class RecordsTest extends AppRun {

	/**
	 * The open record screen, set by openItem and passed to leave.
	 */
	private ActivityController<ItemActivity> item;

	private View find(int id) {
		return item.get().findViewById(id);
	}

	/** The first view under root that the test accepts. */
	private static View find(View root, java.util.function.Predicate<View> test) {
		if (test.test(root))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), test);
			if (found != null)
				return found;
		}
		return null;
	}

	private void chooseRecord(String name) {
		// Record buttons carry their RecordInfo as the tag, so a record is picked by name whatever
		// page or position it is on; an unknown name makes find return null and the click throw.
		find(find(R.id.switch_content_layout), v -> v.getTag() instanceof RecordInfo && name.equals(((RecordInfo) v.getTag()).getName())).performClick();
		idle(100);
	}

	private View row(int index) {
		return ((ViewGroup) find(R.id.record_set_temperature_layout)).getChildAt(index);
	}

	private int arrow(int id) {
		// Arrow state is read back as the resource id the shown drawable was created from.
		return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
	}

	private List<RecordInfo> stored() {
		List<RecordInfo> records = new ArrayList<RecordInfo>();
		// Reads the persisted records into a new list on each call, so asserts see what is stored.
		SPUtils.setupRecordList(app, records);
		return records;
	}

	private String enabled() {
		// Enable flags of the current record's entries, joined in order: "0100" means only the
		// second of four entries is on.
		return flags(RunningPool.getInstance().getRecordInfo());
	}

	private EditText nameField() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// First EditText in the dialog's window; the assert fails the test if the latest alert
		// dialog is not showing.
		return (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
	}

	private void dialogOk(String name) {
		// null leaves the field as it is, to test what the dialog does with no name.
		if (name != null)
			nameField().setText(name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
	}

	/** Holds + or - down for a while, as a finger would. */
	private void hold(View button, long ms) throws Exception {
		hold(button, ms, MotionEvent.ACTION_UP);
	}

	/** The hold ends with end: the finger's up, or a cancel when a parent takes the gesture. */
	private void hold(View button, long ms, int end) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The down and end events share downTime t; waitUntil with a never-true condition only
		// lets time pass, so repeats run while the finger is down.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitUntil(ms, () -> false);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, end, 1, 1, 0));
		idle(100);
	}

	@Test
	public void pagesChooseRecordAndEntryAndHomeFollows() throws Exception {
		start();
		item = openItem(R.id.set_record_item);
		SwitchContentView pages = (SwitchContentView) find(R.id.switch_content_view);
		assertEquals(0, pages.getPageNum());
		// Page 0 hides the left arrow; one step right reaches the last page, which hides the right
		// arrow.
		assertEquals(R.drawable.icon_switch_left_hide, arrow(R.id.switch_left));
		find(R.id.switch_right).performClick();
		idle(500);
		assertEquals(1, pages.getPageNum());
		assertEquals(R.drawable.icon_switch_left_normal, arrow(R.id.switch_left));
		assertEquals(R.drawable.icon_switch_right_hide, arrow(R.id.switch_right));
		find(R.id.switch_left).performClick();
		idle(500);
		assertEquals(0, pages.getPageNum());

		chooseRecord("DEFAULT_SYS_PORK");
		// Pork shows a single entry row.
		assertEquals(1, ((ViewGroup) find(R.id.record_set_temperature_layout)).getChildCount());
		assertEquals("Pork\nWell done", text(home(), R.id.main_record_name_text));
		chooseRecord("DEFAULT_SYS_BEEF");
		row(1).performClick();
		idle(100);
		// Choosing Beef and then its row 1 enables only its second entry, and home shows that
		// entry's name and target.
		assertEquals("0100", enabled());
		assertEquals("Beef\nMedium well", text(home(), R.id.main_record_name_text));
		assertEquals("60°C", text(home(), R.id.main_record_params));
		leave(item);
		// Leaving the screen persists the choice.
		assertEquals("0100", flags(SPUtils.getCurRecordInfo(app)));
	}

	/** A new process brings the record screen back before the main screen has chosen a record. */
	@Test
	public void recordScreenComesBackInANewProcess() throws Exception {
		start();
		item = openItem(R.id.set_record_item);
		// Keeps the launching intent so the screen can be rebuilt from it after the process state
		// is reset.
		Intent intent = item.get().getIntent();
		leave(item);
		main.pause().stop().destroy();
		freshProcess();
		// Rebuilt directly without start(), so no main screen has chosen a record in this process,
		// yet choosing still sets the pool's record.
		item = Robolectric.buildActivity(ItemActivity.class, intent).setup();
		idle(100);
		chooseRecord("DEFAULT_SYS_PORK");
		assertEquals("DEFAULT_SYS_PORK", RunningPool.getInstance().getRecordInfo().getName());
	}

	/** Thirteen records make three pages: a drag past a quarter width, or new contents, land on a whole page. */
	@Test
	public void dragAndNewContentsLandOnWholePages() throws Exception {
		String records = "R0@0@2006#-#70#-#70#-#1";
		for (int i = 1; i < 13; i++)
			records += "∮R" + i + "@0@2006#-#70#-#70#-#1";
		// Records are joined with ∮; the string must be stored before start so the screen loads
		// it.
		pref("KEY_RECORD", records);
		start();
		item = openItem(R.id.set_record_item);
		SwitchContentView pages = (SwitchContentView) find(R.id.switch_content_view);
		View scroll = find(R.id.switch_content_scroll);
		// A 40% drag to the left passes the quarter-width threshold and settles on page 1,
		// scrolled by exactly one view width.
		swipe(scroll, -0.4f);
		assertEquals(1, pages.getPageNum());
		assertEquals(scroll.getWidth(), rest(scroll));
		// New contents reset the view to page 0 and scroll position 0.
		pages.setSwitchContents(stored().get(0), stored());
		assertEquals(0, pages.getPageNum());
		assertEquals(0, rest(scroll));
	}

	/** Where the scroller comes to rest, as the next frames would draw it. */
	private static int rest(View scroll) {
		idle(500);
		// idle alone does not apply the scroller's position, so computeScroll is called once
		// before reading it.
		scroll.computeScroll();
		return scroll.getScrollX();
	}

	/** Contents set once the pages have their size still follow a swipe. */
	@Test
	public void contentsSetAfterLayoutFollowASwipe() throws Exception {
		start();
		// A plain Activity hosts a SwitchContentView built in code, so its contents are set only
		// after layout.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SwitchContentView pages = new SwitchContentView(host, null);
		host.setContentView(pages);
		idle(100);
		pages.setSwitchContents(stored().get(0), stored());
		swipe(pages.findViewById(R.id.switch_content_scroll), -0.4f);
		assertEquals(1, pages.getPageNum());
	}

	/** Drags across the view by a share of its width (negative: finger moves left) and lifts. */
	private static void swipe(View view, float share) {
		// Ten moves 50 ms apart, then up at 1 s with the full offset; for example, share -0.4 on a
		// 300-wide view makes dx -120.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dx = view.getWidth() * share;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle(500);
	}

	private static String flags(RecordInfo record) {
		String flags = "";
		for (RecordEntry entry : record.getRecordEntrys())
			flags += entry.getEnable();
		return flags;
	}

	@Test
	public void addNeedsANameAndRemoveDeletesTheCustomRecord() throws Exception {
		start();
		item = openItem(R.id.set_record_item);
		// Seven records are stored at first; an added record is appended as the eighth.
		assertFalse(find(R.id.record_set_remove).isEnabled());
		find(R.id.record_set_add).performClick();
		// OK with no name shows the no-name toast and adds nothing.
		dialogOk(null);
		assertEquals(app.getString(R.string.record_dialog_add_no_name), ShadowToast.getTextOfLatestToast());

		// every Add on the same screen shows the dialog again with an empty field
		find(R.id.record_set_add).performClick();
		assertEquals("", nameField().getText().toString());
		dialogOk("Mine");
		assertEquals("Mine", RunningPool.getInstance().getRecordInfo().getName());
		// A new record has four entries with only the first enabled.
		assertEquals("1000", enabled());
		assertTrue(find(R.id.record_set_remove).isEnabled());
		assertEquals("Mine", text(home(), R.id.main_record_name_text));
		find(R.id.record_set_add).performClick();
		assertEquals("", nameField().getText().toString());
		// Cancelling the third dialog adds nothing, so eight records are stored after leaving.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		leave(item);
		assertEquals(8, stored().size());
		assertEquals("Mine", stored().get(7).getName());

		item = openItem(R.id.set_record_item);
		find(R.id.record_set_remove).performClick();
		dialogOk(null);
		leave(item);
		assertEquals(7, stored().size());
		// After the custom record is removed, fish is the current record.
		assertEquals("DEFAULT_SYS_FISH", SPUtils.getCurRecordInfo(app).getName());
		assertEquals("Fish\nWell done", text(home(), R.id.main_record_name_text));
	}

	@Test
	public void heldPlusAndMinusStopAtTheBounds() throws Exception {
		// Two entries start two steps inside the bounds: 298 below the 300 top and -28 above the
		// -30 bottom.
		String edge = "Edge@0@2006#-#298#-#298#-#1§2007#-#-28#-#-28#-#0";
		pref("KEY_RECORD", edge);
		pref("KEY_CURRENT_RECORD", edge);
		start();
		item = openItem(R.id.set_record_item);
		View add = row(0).findViewById(R.id.record_set_temperature_add);
		View reduce = row(1).findViewById(R.id.record_set_temperature_reduce);
		// A one-second hold repeats until 300, where plus disables; the following hold changes
		// nothing.
		hold(add, 1000);
		assertEquals("300°C", text(row(0), R.id.record_set_temperature_value));
		assertFalse(add.isEnabled());
		hold(add, 500);
		hold(reduce, 1000);
		assertEquals("-30°C", text(row(1), R.id.record_set_temperature_value));
		assertFalse(reduce.isEnabled());
		// A short hold on the second row's plus is a single step to -29, and it enables minus
		// again.
		hold(row(1).findViewById(R.id.record_set_temperature_add), 100);
		assertEquals("-29°C", text(row(1), R.id.record_set_temperature_value));
		assertTrue(reduce.isEnabled());
		// A hold that ends in a cancel still moves one step to -28, and no repeat runs during the
		// 600 ms wait.
		hold(row(1).findViewById(R.id.record_set_temperature_add), 100, MotionEvent.ACTION_CANCEL);
		waitUntil(600, () -> false);
		assertEquals("-28°C", text(row(1), R.id.record_set_temperature_value));
		leave(item);
		// Saving writes the edited value into the second field of each entry while the third keeps
		// the seeded value: the first entry becomes 300 beside 298, and the second row is back at
		// -28.
		assertEquals("Edge@0@2006#-#300#-#298#-#1§2007#-#-28#-#-28#-#0", SPUtils.scanDefaultRecord(app));
	}

	@Test
	public void recordStringSkipsBrokenPartsAndRoundTrips() throws Exception {
		pref("KEY_RECORD", "Empty@0@∮Mine@0@2006#-#70#-#70#-#1§2007#-#1#-#1∮Odd@x@2006#-#65#-#65#-#1");
		// With a current record that cannot be parsed, home still shows Mine, the first record
		// that survives parsing.
		pref("KEY_CURRENT_RECORD", "broken@1");
		start();
		// no entries: skipped; an entry short of a field: skipped; a flag not 1: custom
		assertEquals("Mine", text(home(), R.id.main_record_name_text));
		assertEquals("70°C", text(home(), R.id.main_record_params));
		List<RecordInfo> records = stored();
		assertEquals(2, records.size());
		assertEquals(1, records.get(0).getRecordEntrys().size());
		assertFalse(records.get(1).isDefault());

		// Writing the list back normalizes it: Odd's flag becomes 0, Mine loses its incomplete
		// entry, and the same string is stored under KEY_RECORD in BBQ_PREFERENCE_V12.
		SPUtils.addRecordList(app, records);
		String line = "Mine@0@2006#-#70#-#70#-#1∮Odd@0@2006#-#65#-#65#-#1";
		assertEquals(line, SPUtils.scanDefaultRecord(app));
		assertEquals(line, SPUtils.getSharedPreferences(app, "BBQ_PREFERENCE_V12").getString("KEY_RECORD", ""));
		RecordInfo current = SPUtils.getCurRecordInfo(app);
		assertEquals("Mine", current.getName());
		assertEquals(70, current.getRecordEntrys().get(0).getTemperatureValue());
		// An unparsable current-record string gives null, not an empty record.
		pref("KEY_CURRENT_RECORD", "broken@1");
		assertNull(SPUtils.getCurRecordInfo(app));
	}
}
