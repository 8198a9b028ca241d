package com.evsavo.project.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvelio.bbq.ble.BLEManager;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Device stand-in (runs only under Robolectric): the BBQ thermometer, behind Robolectric's
 * Bluetooth shadows. While in range and not linked it advertises every second to the LE scans
 * running on the phone (ShadowBluetoothAdapter's scan callbacks) under NAME / ADDRESS; it takes the
 * GATT link (ShadowBluetoothDevice's connection interceptor, ShadowBluetoothGatt), offers
 * BLEManager's service and characteristic, and answers each 20-byte command written to it with a
 * notification: "hhhh…" -> "ENONOK"; "UNIT" + C/F -> switches its unit, "UNITOK"; "ALSET-" + alert
 * (2 bytes, little endian) -> keeps it, "ALSETOK"; "RID-" -> "GORID" + ID; "SEND…" -> a reading at
 * once and then every second, e.g. "OKZ074--C" ('N' instead of 'Z' below zero), from the probe
 * temperature in its current unit. Its timers run on the main looper, so idleFor moves them on
 * (don't run the looper "to the end of tasks": advertising and readings never end).
 */
public final class Thermometer {

	public static final String NAME = "BBQ Thermometer";
	public static final String ADDRESS = "0C:61:CF:10:20:30";
	public static final String ID = "T7A3";
	private static final int INTERVAL = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final List<String> received = new ArrayList<String>();
	private boolean inRange = true;
	private int probe = 25;
	private char unit = 'C';
	private int alert;
	/** The phone's GATT client linked now, and the one that asked while out of range. */
	private BluetoothGatt link;
	private BluetoothGatt waiting;
	private boolean notifying;
	private boolean streaming;

	private Thermometer(Context context) {
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadowDevice = (ShadowBluetoothDevice) Shadow.extract(device);
		shadowDevice.setName(NAME);
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				onConnectRequest(gatt);
			}
		});
		handler.post(advertise);
	}

	/** Puts a thermometer in range of the phone (the phone's Bluetooth is the test's to switch on). */
	public static Thermometer install(Context context) {
		return new Thermometer(context);
	}

	/** The probe's temperature in °C. */
	public void setProbe(int celsius) {
		probe = celsius;
	}

	/** Sends the low-battery message over the link. */
	public void sendLowPower() {
		notifyPhone("SENDLO");
	}

	/** Goes out of range: the link drops, and connection requests wait until comeBack. */
	public void drop() {
		inRange = false;
		if (link != null) {
			shadow(link).notifyDisconnection(ADDRESS);
			endLink();
		}
	}

	/** Back in range: answers the waiting connection request, if any, and advertises again. */
	public void comeBack() {
		inRange = true;
		if (waiting != null && !shadow(waiting).isClosed()) {
			accept(waiting);
		}
		waiting = null;
		handler.removeCallbacks(advertise);
		handler.post(advertise);
	}

	public char getUnit() {
		return unit;
	}

	public int getAlert() {
		return alert;
	}

	public boolean isLinked() {
		return link != null;
	}

	/** The commands received so far, as text up to their first 0 byte. */
	public List<String> getReceived() {
		return received;
	}

	private static ShadowBluetoothGatt shadow(BluetoothGatt gatt) {
		return (ShadowBluetoothGatt) Shadow.extract(gatt);
	}

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (!inRange) {
				return;
			}
			if (link == null) {
				ShadowBluetoothAdapter shadowAdapter = (ShadowBluetoothAdapter) Shadow.extract(adapter);
				for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowAdapter.getLeScanCallbacks())) {
					scan.onLeScan(device, -60, new byte[0]);
				}
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	/**
	 * The phone's connectGatt reached the radio (called inside it, so everything answers later).
	 * The GATT table is set up at once; the link is accepted when in range.
	 */
	private void onConnectRequest(final BluetoothGatt gatt) {
		ShadowBluetoothGatt shadowGatt = shadow(gatt);
		BluetoothGattService service = new BluetoothGattService(BLEManager.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BLEManager.CHARACTERISTIC_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		ch.addDescriptor(new BluetoothGattDescriptor(BLEManager.CCC_DESCRIPTOR_UUID,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(ch);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(ch);
		shadowGatt.setGattCallback(new Radio(shadowGatt.getGattCallback()));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (inRange) {
					accept(gatt);
				} else {
					waiting = gatt;
				}
			}
		});
	}

	private void accept(BluetoothGatt gatt) {
		if (shadow(gatt).isClosed()) {
			return;
		}
		endLink();
		link = gatt;
		shadow(gatt).notifyConnection(ADDRESS);
	}

	private void endLink() {
		link = null;
		notifying = false;
		streaming = false;
		handler.removeCallbacks(reading);
	}

	private void onCommand(byte[] body) {
		String text = new String(body, 0, body.length).split("\0", 2)[0];
		received.add(text);
		if (text.startsWith("hhhh")) {
			notifyPhone("ENONOK");
		} else if (text.startsWith("UNIT")) {
			unit = (char) body[4];
			notifyPhone("UNITOK");
		} else if (text.startsWith("ALSET")) {
			alert = (body[6] & 0xff) | (body[7] << 8);
			notifyPhone("ALSETOK");
		} else if (text.startsWith("RID-")) {
			notifyPhone("GORID" + ID);
		} else if (text.startsWith("SEND")) {
			streaming = true;
			handler.removeCallbacks(reading);
			handler.post(reading);
		}
	}

	private final Runnable reading = new Runnable() {
		@Override
		public void run() {
			if (!streaming || link == null) {
				return;
			}
			int value = unit == 'F' ? Math.round(probe * 9 / 5f + 32) : probe;
			notifyPhone(String.format("OK%c%03d--%c", value < 0 ? 'N' : 'Z', Math.abs(value), unit));
			handler.postDelayed(this, INTERVAL);
		}
	};

	/** A notification on the characteristic, as the phone's stack delivers it (posted). */
	private void notifyPhone(final String text) {
		final BluetoothGatt gatt = link;
		if (gatt == null || !notifying || shadow(gatt).isClosed()) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (gatt != link || shadow(gatt).isClosed()) {
					return;
				}
				BluetoothGattCharacteristic ch = gatt.getService(BLEManager.SERVICE_UUID).getCharacteristic(BLEManager.CHARACTERISTIC_UUID);
				byte[] value = text.getBytes();
				ch.setValue(value);
				((Radio) shadow(gatt).getGattCallback()).app.onCharacteristicChanged(gatt, ch, value);
			}
		});
	}

	/**
	 * The radio between the phone's GATT callback and the shadow: passes the shadow's events on
	 * to the phone, and hands the device what the phone writes.
	 */
	private class Radio extends BluetoothGattCallback {
		final BluetoothGattCallback app;

		Radio(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			app.onConnectionStateChange(g, status, newState);
			if (newState == BluetoothProfile.STATE_DISCONNECTED && g == link) {
				endLink();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			app.onDescriptorWrite(g, d, status);
			notifying = g == link && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			app.onCharacteristicWrite(g, c, status);
			if (g == link) {
				onCommand(c.getValue());
			}
		}
	}
}
