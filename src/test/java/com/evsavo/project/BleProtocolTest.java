/*
 * Tests the Bluetooth layer beneath the jobs: how each action parses its reply, how
 * BluetoothDataParser routes a raw reply to a waiting action, and how BLEManager's write queue
 * reports success and failure. parse feeds bytes straight into an action, while write hands it to
 * the manager's queue. link connects to the test thermometer by address before queue tests.
 * Results reach a Got only once the main looper runs, so tests idle before reading statuses.
 * Status 0 is asserted for success and -1 for failure.
 */
package com.evsavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.evsavo.project.host.Thermometer;
import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothDataParser;
import com.zalvelio.bbq.ble.action.BaseAction;
import com.zalvelio.bbq.ble.action.entity.RidHolder;
import com.zalvelio.bbq.ble.action.entity.TempHolder;
import com.zalvelio.bbq.ble.action.impl.AlertSet;
import com.zalvelio.bbq.ble.action.impl.ChangeUnit;
import com.zalvelio.bbq.ble.action.impl.LowPower;
import com.zalvelio.bbq.ble.action.impl.ReadIdAction;
import com.zalvelio.bbq.ble.action.impl.SendCommand;
import com.zalvelio.bbq.ble.action.impl.SendTemp;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The link's rules the jobs rest on: reply parsing, routing, the write queue and its failures. */
@RunWith(RobolectricTestRunner.class)
public class BleProtocolTest {

	/** Records every callback: statuses in order and the last data. */
	static class Got<T> implements OnBleRequestCallback<T> {
		/**
		 * Statuses are appended in callback order, so a list holding just 0 means exactly one
		 * success callback; data keeps only the last value given.
		 */
		final List<Integer> status = new ArrayList<Integer>();
		T data;

		@Override
		public void onCallback(int s, T d) {
			status.add(s);
			data = d;
		}
	}

	/** An action the thermometer does not know, so it never answers. */
	static class Unknown extends BaseAction<Boolean> {
		Unknown() {
			// No reply carries this code, so the action ends only by timeout or a lost link, never
			// through onParserResultData.
			setAction("NO");
		}

		@Override
		public void onPrepareBodyData(byte[] dst) {
			// Writes a single byte into the buffer it is given.
			dst[0] = 'N';
		}

		@Override
		public void onParserResultData(byte[] data) {
			callbackResultSuccess(true);
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Bypasses the link entirely. idle(0) runs callbacks already posted, and exactly one status of
	 * 0 is required even for a "no" reply, so a refused command is a successful call whose data is
	 * false.
	 */
	static <T> T parse(BaseAction<T> action, String reply) {
		Got<T> got = new Got<T>();
		action.setOnBleRequestCallback(got);
		action.onParserResultData(reply.getBytes());
		idle(0);
		assertEquals(Collections.singletonList(0), got.status);
		return got.data;
	}

	/**
	 * The callback is set before queuing so no result can be missed; the method returns at once
	 * and results arrive only as the looper runs.
	 */
	static <T> Got<T> write(BaseAction<T> action) {
		Got<T> got = new Got<T>();
		action.setOnBleRequestCallback(got);
		BLEManager.getInstance().writeToWatch(action);
		return got;
	}

	Thermometer device;

	/** The thermometer in range, linked by its address as the home screen does. */
	void link() {
		// The adapter is enabled first; idle(100) lets the connect and discovery callbacks run
		// before the channel is checked.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		device = Thermometer.install(RuntimeEnvironment.getApplication());
		BLEManager.getInstance().autoConnect(Collections.singletonList(Thermometer.ADDRESS));
		idle(100);
		assertTrue(BLEManager.getInstance().isChannelWriteEnable());
	}

	@Test
	public void yesNoRepliesAreTrueOnlyForTheirOkText() {
		// A yes/no reply is true only for its action's exact OK text: the NO variant and a
		// cut-short reply both give false. LowPower is true only for its own reply and false for
		// another action's OK.
		assertTrue(parse(SendCommand.newInstance(), "ENONOK"));
		assertFalse(parse(SendCommand.newInstance(), "ENONNO"));
		assertFalse(parse(SendCommand.newInstance(), "EN"));
		assertTrue(parse(ChangeUnit.newInstance(true, 1), "UNITOK"));
		assertFalse(parse(ChangeUnit.newInstance(true, 1), "UNITNO"));
		assertFalse(parse(ChangeUnit.newInstance(true, 1), "UNIT"));
		assertTrue(parse(AlertSet.newInstance(1), "ALSETOK"));
		assertFalse(parse(AlertSet.newInstance(1), "ALSETNO"));
		assertFalse(parse(AlertSet.newInstance(1), "ALSE"));
		assertTrue(parse(LowPower.newInstance(), "SENDLO"));
		assertFalse(parse(LowPower.newInstance(), "SENDOK"));
	}

	@Test
	public void readingsAndIdsParseOnlyWhenWhole() {
		// Worked cases: "OKZ074--C" gives 74 C, positive; "OKN012--F" gives -12 F. A reply missing
		// its tail or with a non-digit in the number is marked not normal.
		TempHolder t = parse(SendTemp.newInstance(), "OKZ074--C");
		assertTrue(t.isTempNor() && t.isPositiveTemp());
		assertEquals(74, t.getTempValue());
		assertEquals("C", t.getTempUnit());
		t = parse(SendTemp.newInstance(), "OKN012--F");
		assertFalse(t.isPositiveTemp());
		assertEquals(-12, t.getTempValue());
		assertEquals("F", t.getTempUnit());
		assertFalse(parse(SendTemp.newInstance(), "OKZ074").isTempNor());
		assertFalse(parse(SendTemp.newInstance(), "OKZ0x4--C").isTempNor());
		// The four characters after the prefix become the id; a reply too short or with another
		// prefix fails.
		RidHolder rid = parse(ReadIdAction.newInstance(), "GORIDT7A3");
		assertTrue(rid.isSuccess());
		assertEquals("T7A3", rid.getRid());
		assertFalse(parse(ReadIdAction.newInstance(), "GORID12").isSuccess());
		assertFalse(parse(ReadIdAction.newInstance(), "GOXXX1234").isSuccess());
	}

	@Test
	public void repliesRouteByCodeOneShotOrStreaming() {
		// No link: readyWrite puts each action in the parser's waiting set. The first command
		// reply goes to the command and removes it, so the same reply then returns null. Readings
		// go to the last registered SendTemp, not the older one, and it stays registered for the
		// next reading. A reply no action waits for, or one too short, returns null.
		BluetoothDataParser parser = new BluetoothDataParser();
		SendCommand command = SendCommand.newInstance();
		SendTemp oldTemp = SendTemp.newInstance(), temp = SendTemp.newInstance();
		for (BaseAction<?> a : Arrays.<BaseAction<?>>asList(command, oldTemp, temp)) {
			a.setBluetoothDataParser(parser);
			a.readyWrite();
		}
		assertEquals(command, parser.parse("ENONOK".getBytes()));
		assertNull(parser.parse("ENONOK".getBytes()));
		assertEquals(temp, parser.parse("OKZ070--C".getBytes()));
		assertEquals(temp, parser.parse("OKZ071--C".getBytes()));
		assertNull(parser.parse("ALSETOK".getBytes()));
		assertNull(parser.parse("O".getBytes()));
	}

	@Test
	public void queueWritesOneActionAtATimeInOrder() {
		link();
		Got<Boolean> first = write(SendCommand.newInstance());
		Got<RidHolder> second = write(ReadIdAction.newInstance());
		Got<Boolean> third = write(AlertSet.newInstance(3));
		// Only the first write reaches the device before the looper runs; each reply then releases
		// the next action, in queue order.
		assertEquals(1, device.getReceived().size());
		idle(0);
		List<String> got = new ArrayList<String>();
		for (String command : device.getReceived())
			got.add(command.substring(0, 4));
		assertEquals(Arrays.asList("hhhh", "RID-", "ALSE"), got);
		assertEquals(Collections.singletonList(0), first.status);
		assertTrue(second.data.isSuccess());
		// AlertSet(3) reaches the device as 20: (3 - 1) * 10.
		assertEquals(20, device.getAlert());
		assertTrue(third.data);
	}

	@Test
	public void noChannelNoReplyOrAFailedWriteFailTheAction() {
		// With no link the failure is not reported during the call; it arrives as -1 with null
		// data only after idling.
		Got<Boolean> unlinked = write(SendCommand.newInstance());
		assertTrue(unlinked.status.isEmpty());
		idle(0);
		assertEquals(Collections.singletonList(-1), unlinked.status);
		assertNull(unlinked.data);

		link();
		// The silent action holds the queue: at REPLY_TIMEOUT - 100 neither callback has fired;
		// 200 ms later the silent one fails and the command behind it is written and succeeds.
		Got<Boolean> silent = write(new Unknown());
		Got<Boolean> next = write(SendCommand.newInstance());
		idle(BLEManager.REPLY_TIMEOUT - 100);
		assertTrue(silent.status.isEmpty() && next.status.isEmpty());
		idle(200);
		assertEquals(Collections.singletonList(-1), silent.status);
		assertEquals(Collections.singletonList(0), next.status);

		// The last gatt the shadow device created is the live link; a non-zero write result makes
		// the write refused, which fails the action.
		BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Thermometer.ADDRESS);
		List<android.bluetooth.BluetoothGatt> gatts = ((ShadowBluetoothDevice) Shadow.extract(bt)).getBluetoothGatts();
		((ShadowBluetoothGatt) Shadow.extract(gatts.get(gatts.size() - 1))).setWriteCharacteristicResult(257);
		Got<Boolean> refused = write(SendCommand.newInstance());
		idle(0);
		assertEquals(Collections.singletonList(-1), refused.status);
	}

	@Test
	public void lostLinkAndUnansweredConnectReportFailureLaterLowPowerWatchStays() {
		link();
		Got<Boolean> lowPower = new Got<Boolean>();
		LowPower watch = LowPower.newInstance();
		watch.setOnBleRequestCallback(lowPower);
		// regToWatch leaves LowPower waiting for an unprompted notice instead of queuing a write;
		// the global listener records each link state.
		BLEManager.getInstance().regToWatch(watch);
		final List<Integer> states = new ArrayList<Integer>();
		BLEManager.getInstance().registerGlobalListener((state, result) -> states.add(state));
		Got<Boolean> inFlight = write(new Unknown());
		// Dropping the link mid-write fails the in-flight action, gives the global listener
		// exactly one non-zero state and closes the channel.
		device.drop();
		idle(0);
		assertEquals(Collections.singletonList(-1), inFlight.status);
		assertEquals(1, states.size());
		assertTrue(states.get(0) != 0);
		assertFalse(BLEManager.getInstance().isChannelWriteEnable());

		final List<Integer> attempt = new ArrayList<Integer>();
		BluetoothDeviceSearchResult result = new BluetoothDeviceSearchResult();
		result.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Thermometer.ADDRESS));
		// A direct connect to the absent device reports nothing until CONNECT_TIMEOUT, then
		// exactly one non-zero state.
		BLEManager.getInstance().connect(result, (state, r) -> attempt.add(state));
		idle(BLEManager.CONNECT_TIMEOUT - 100);
		assertTrue(attempt.isEmpty());
		idle(200);
		assertEquals(1, attempt.size());
		assertTrue(attempt.get(0) != 0);

		// After reconnecting, the global state ends at 0, and a low-power notice still reaches the
		// watcher registered before the drop.
		device.comeBack();
		BLEManager.getInstance().autoConnect(Collections.singletonList(Thermometer.ADDRESS));
		idle(100);
		assertEquals(0, (int) states.get(states.size() - 1));
		device.sendLowPower();
		idle(0);
		assertEquals(Collections.singletonList(0), lowPower.status);
		assertTrue(lowPower.data);
	}

	@Test
	public void aNewSearchReplacesTheRunningCycle() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final List<Integer> scans = new ArrayList<Integer>();
		// Only state 0 events are counted as scans.
		OnBluetoothDeviceSearchListener listener = (state, result) -> {
			if (state == 0)
				scans.add(state);
		};
		BLEManager.getInstance().startSearch(listener);
		BLEManager.getInstance().startSearch(listener);
		// each start scans once; then one cycle restarts the scan, 30 s after the second start
		idle(35 * 1000);
		// Three means one scan for each start plus one restart; had the first cycle kept running,
		// its own 30 s restart would also fall inside these 35 s.
		assertEquals(3, scans.size());
		// Stops the cycle so no scan timer outlives the test.
		BLEManager.getInstance().stopSearch();
	}
}
