/*
 * End-to-end tests that start the main activity through AppRun with the test thermometer in range,
 * then drive each job through the UI: pairing and unbinding, auto-connect and readings, record and
 * temperature runs with their alert, the chart screens, unit change, the low-battery alert and the
 * id read. startWith prepares the adapter, the device and an optional bound address before start.
 * probe sets a reading and idles a second for it to reach the screen. Robolectric does not launch
 * activities the app asks for, so started builds them from the recorded intent. The chart view
 * tests build views in a bare activity and read private fields through ReflectionHelpers.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.host.Ringtones;
import com.evsavo.project.host.Thermometer;
import com.evsavo.project.ui.ItemActivity;
import com.evsavo.project.ui.PairActivity;
import com.evsavo.project.ui.TaskCompletedActivity;
import com.evsavo.project.ui.fragment.SetFragment;
import com.evsavo.project.ui.view.ChartView;
import com.evsavo.project.ui.view.NewChartView;
import com.evsavo.project.utils.SPUtils;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothLERequest;
import com.zalvelio.bbq.ble.action.entity.RidHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The jobs that use the thermometer, from the app's start. */
public class BluetoothJobsTest extends AppRun {
	/**
	 * Set by startWith; tests read what it received, its alert and unit, and drop it or bring it
	 * back.
	 */
	protected Thermometer device;

	/** The phone's Bluetooth on, a thermometer in range, bound when asked; readings from 20 °C. */
	protected void startWith(boolean bound) throws Exception {
		// Everything is in place before start: the adapter on, the device present and a 20 °C
		// reading, so the first reading shown is "20".
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		device = Thermometer.install(RuntimeEnvironment.getApplication());
		device.setProbe(20);
		// A saved address makes the app connect at launch; unbound, the link comes only from
		// pairing.
		if (bound)
			SPUtils.setBindedDevice(RuntimeEnvironment.getApplication(), Thermometer.ADDRESS);
		start();
		idle(1000);
	}

	protected String reading() {
		return text(home(), R.id.tv_curr_temp);
	}

	protected void probe(int celsius) {
		device.setProbe(celsius);
		idle(1000);
	}

	protected void tap(int id) {
		home().findViewById(id).performClick();
		idle(100);
	}

	/** The activity the app asked for last, built as the activity manager would. */
	protected static <T extends Activity> T started(Class<T> type) {
		Intent intent = startedIntent(type);
		// Null when no such activity was asked for, which lets tests assert an alert was not
		// started.
		return intent == null ? null : Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void pairFromHomeIconThenUnbind() throws Exception {
		startWith(false);
		assertFalse(BLEManager.getInstance().isChannelWriteEnable());
		// Bluetooth off: the search switches it on
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		((ViewGroup) home().findViewById(R.id.action_right_layout)).getChildAt(0).performClick();
		// The first child of the right action layout opens the pair screen.
		PairActivity pair = started(PairActivity.class);
		Button search = (Button) pair.findViewById(R.id.bluetooth_search_btn);
		// Starting from Bluetooth off, two seconds cover switching it on, scanning, linking and
		// the first reading: the address is saved, the pair screen finishes and home shows 20.
		search.performClick();
		idle(2000);
		assertEquals(Thermometer.ADDRESS, SPUtils.getBindedDevice(pair));
		assertTrue(pair.isFinishing());
		assertEquals("20", reading());

		// A second pair screen sees the bound address, so its button reads unbind; clicking clears
		// the address to "", drops the link and restores the search label.
		pair = Robolectric.buildActivity(PairActivity.class).setup().get();
		search = (Button) pair.findViewById(R.id.bluetooth_search_btn);
		assertEquals(pair.getString(R.string.pair_unbind_text), search.getText().toString());
		search.performClick();
		idle(1000);
		assertEquals("", SPUtils.getBindedDevice(pair));
		assertFalse(device.isLinked());
		assertEquals(pair.getString(R.string.pair_search_text), search.getText().toString());

		// the screen is closed while the link is still being made: the link, once made, stays
		ActivityController<PairActivity> again = Robolectric.buildActivity(PairActivity.class).setup();
		again.get().findViewById(R.id.bluetooth_search_btn).performClick();
		// The device is dropped so the link cannot finish at once; every registered scan callback
		// is then handed the device by hand, at -60 and with an empty record.
		device.drop();
		BluetoothDevice heard = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Thermometer.ADDRESS);
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			scan.onLeScan(heard, -60, new byte[0]);
		idle(500);
		again.pause().stop().destroy();
		device.comeBack();
		idle(1000);
		// Though the screen was destroyed first, the link comes up once the device returns, and no
		// scan callback is left registered.
		assertTrue(device.isLinked());
		assertTrue(BLEManager.getInstance().isChannelWriteEnable());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void autoConnectShowsReadingsDropsAndReconnects() throws Exception {
		startWith(true);
		probe(74);
		assertTrue(BLEManager.getInstance().isChannelWriteEnable());
		assertEquals("74", reading());
		device.drop();
		idle(1000);
		// A dropped link keeps the last reading for a second; then, within 7 s of real time for
		// the app's timer threads, the reading turns to "---", and a second after comeBack it is
		// 74 again.
		assertEquals("74", reading());
		assertTrue(waitUntil(7000, () -> "---".equals(reading())));
		device.comeBack();
		idle(1000);
		assertEquals("74", reading());
	}

	@Test
	public void recordRunAlertsAtTargetUnlessStopped() throws Exception {
		startWith(true);
		// the first built-in record: target 76 °C
		tap(R.id.main_start_time_btn);
		// The second tap stops the run, so 80 °C, above the target, opens no alert; the third tap
		// starts it again at 70 °C, and the alert comes only at 76.
		tap(R.id.main_start_time_btn);
		probe(80);
		assertNull(started(TaskCompletedActivity.class));
		probe(70);
		tap(R.id.main_start_time_btn);
		assertNull(started(TaskCompletedActivity.class));
		probe(76);
		TaskCompletedActivity alert = started(TaskCompletedActivity.class);
		assertNotNull(alert);
		assertNotNull(Ringtones.playing());
		// Tapping the alert stops the ringtone, and the home button's label returns to its start
		// text.
		alert.findViewById(R.id.layout_task_done).performClick();
		idle(100);
		assertNull(Ringtones.playing());
		assertEquals(app.getString(R.string.main_start_time_text), text(home(), R.id.main_start_time_btn));
	}

	@Test
	public void temperatureRunAlertsAtTheSetTemperature() throws Exception {
		// The saved target is 60; 59 opens no alert and 60 does, so reaching the target exactly is
		// enough.
		pref("KEY_CUR_TEMPERATURE", 60);
		startWith(true);
		mode(R.id.main_pop_temperature);
		tap(R.id.main_start_time_btn);
		probe(59);
		assertNull(started(TaskCompletedActivity.class));
		probe(60);
		assertNotNull(started(TaskCompletedActivity.class));
		assertNotNull(Ringtones.playing());
	}

	@Test
	public void modePopUpResendsTheRunningTarget() throws Exception {
		pref("KEY_CUR_TEMPERATURE", 60);
		startWith(true);
		mode(R.id.main_pop_temperature);
		tap(R.id.main_start_time_btn);
		mode(R.id.main_pop_record);
		List<String> received = device.getReceived();
		int before = received.size();
		mode(R.id.main_pop_temperature);
		// Exactly one command is sent, an ALSET, with nothing else queued between.
		assertEquals(before + 1, received.size());
		assertTrue(received.get(before).startsWith("ALSET"));
		// AlertSet sends (target - 1) * 10
		assertEquals(590, device.getAlert());
	}

	@Test
	public void chartShowsTheRunsReadingsAndNewOnes() throws Exception {
		startWith(true);
		tap(R.id.main_start_time_btn);
		probe(30);
		ActivityController<ItemActivity> chart = chart();
		View view = chart.get().findViewById(R.id.chart_view);
		int shown = ((List<?>) ReflectionHelpers.getField(view, "data")).size();
		// The run's readings since the start are on the chart when it opens, at least two; a new
		// reading while it is open adds exactly one point and updates the label.
		assertTrue(shown >= 2);
		assertEquals("30°C", text(chart.get().getWindow().getDecorView(), R.id.chart_cur_temp));
		probe(33);
		assertEquals(shown + 1, ((List<?>) ReflectionHelpers.getField(view, "data")).size());
		assertEquals("33°C", text(chart.get().getWindow().getDecorView(), R.id.chart_cur_temp));
	}

	/** The chart screen, opened from the home dial. */
	private ActivityController<ItemActivity> chart() {
		tap(R.id.main_progress);
		// Takes the next recorded intent as it stands, unlike startedIntent, which would pass over
		// other kinds.
		return Robolectric.buildActivity(ItemActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
	}

	@Test
	public void chartTimesSpanTheReadingsWidthAndAPinchKeepsTheScale() throws Exception {
		startWith(true);
		tap(R.id.main_start_time_btn);
		View view = chart().get().findViewById(R.id.chart_view);
		// the last time label falls where a reading of now is drawn: the whole width right of the axis
		assertNotEquals(view.getWidth(), view.getHeight());
		assertEquals(view.getWidth() + 60f, (float) ReflectionHelpers.callInstanceMethod(view, "getTimeTextX",
				ClassParameter.from(int.class, 4), ClassParameter.from(int.class, 4)), 0.01f);
		// readings of 20 °C only: a vertical pinch leaves the chart at least its size, unmoved
		pinch(view);
		// yscale of at least 1 and scrollY of at most 0.
		assertTrue((float) ReflectionHelpers.getField(view, "yscale") >= 1);
		assertTrue((float) ReflectionHelpers.getField(view, "scrollY") <= 0);
	}

	/** Two fingers spread apart up and down. */
	private static void pinch(View view) {
		// Pointer ids 0 and 1. The first finger goes down at y - 20; at i = 0 the second goes
		// down, its index 1 shifted into the action. Each step moves both 8 px further from the
		// centre: after 20 steps each is 180 px out, 360 px apart.
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		fingers[1].id = 1;
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - 20, 0));
		for (int i = 0; i <= 20; i++) {
			MotionEvent.PointerCoords top = new MotionEvent.PointerCoords(), bottom = new MotionEvent.PointerCoords();
			top.x = bottom.x = x;
			top.y = y - 20 - 8 * i;
			bottom.y = y + 20 + 8 * i;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			// Two pointers; meta and button state 0, precision 1 by 1, then device, edge flags,
			// source and flags all 0.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, fingers,
					new MotionEvent.PointerCoords[] { top, bottom }, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/** The older line chart, started with no readings: its draw thread ticks on. */
	@Test
	public void chartViewWithNoReadingsKeepsTicking() throws Exception {
		// The draw thread is a real thread, so the test sleeps 300 ms of real time before checking
		// it is still alive after an empty list; stop ends it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChartView chart = new ChartView(host);
		host.setContentView(chart);
		idle(100);
		chart.setStartTime(System.currentTimeMillis());
		chart.setTemperatures(new ArrayList<TempInfo>());
		Thread.sleep(300);
		assertTrue(((Thread) ReflectionHelpers.getField(chart, "mDrawThread")).isAlive());
		chart.stop();
	}

	/** The zooming chart: 30 °C 12 s after the start is drawn on the 30 °C and 12 s ticks. */
	@Test
	public void newChartViewDrawsAReadingOnItsTicks() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NewChartView chart = new NewChartView(host);
		long start = System.currentTimeMillis();
		chart.setStartTime(start);
		TempInfo reading = new TempInfo();
		reading.setTime(start + 12000);
		reading.setTemp(30);
		chart.setTemperatures(Collections.singletonList(reading));
		host.setContentView(chart);
		List<?> marks = ReflectionHelpers.getField(chart, "mMarkList");
		// Marks are filled off the main thread, so this waits up to 2 s of real time for the first
		// one.
		assertTrue(waitUntil(2000, () -> !marks.isEmpty()));
		View board = chart.getChildAt(0);
		// Draws the board onto a bitmap of its size so the mark's point is computed before it is
		// read.
		board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
		Point point = ReflectionHelpers.getField(marks.get(0), "point");
		chart.stop();
		Point time = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(chart, "mXPoints")).get(1), "point");
		Point temp = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(chart, "mYPoints")).get(3), "point");
		// The mark must lie within 1 px of the x tick at index 1 and the y tick at index 3.
		assertEquals(time.x, point.x, 1);
		assertEquals(temp.y, point.y, 1);
	}

	@Test
	public void unitChangeReachesTheDevice() throws Exception {
		startWith(true);
		probe(74);
		menu(R.id.menu_set);
		fragment(SetFragment.class).getView().findViewById(R.id.set_unit_f).performClick();
		idle(2000);
		// 74 °C shown in Fahrenheit: 74 * 9 / 5 + 32 = 165.2, shown as "165"; the device's unit
		// becomes 'F'.
		assertEquals('F', device.getUnit());
		assertEquals("165", reading());
	}

	@Test
	public void lowBatteryOpensTheRingingAlert() throws Exception {
		startWith(true);
		// A low-power notice needs no run: it opens the alert with the low-power text and starts a
		// ringtone.
		device.sendLowPower();
		idle(100);
		TaskCompletedActivity alert = started(TaskCompletedActivity.class);
		assertEquals(alert.getString(R.string.main_low_power), text(alert.getWindow().getDecorView(), R.id.show_text));
		assertNotNull(Ringtones.playing());
	}

	@Test
	public void readIdGivesTheDevicesId() throws Exception {
		startWith(true);
		// A one-slot array lets the lambda store the result; the id must be the device's.
		RidHolder[] rid = new RidHolder[1];
		BluetoothLERequest.readId((status, data) -> rid[0] = data);
		idle(100);
		assertTrue(rid[0].isSuccess());
		assertEquals(Thermometer.ID, rid[0].getRid());
	}
}
