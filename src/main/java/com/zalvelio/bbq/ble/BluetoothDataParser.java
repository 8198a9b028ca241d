package com.zalvelio.bbq.ble;

import com.zalvelio.bbq.ble.action.IDataAction;
import com.zalvelio.bbq.ble.util.BleUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据解析: routes each reply to the action registered for its first two characters (the action
 * code). One action per code, a newer one replacing the older. An action whose isRevice() is false
 * is dropped after its reply; one whose isRevice() is true keeps receiving.
 */
public class BluetoothDataParser {
	
	private Map<String, IDataAction<?>> mActions = new HashMap<String, IDataAction<?>>();
	
	public void register(IDataAction<?> action) {
		mActions.put(action.action(), action);
	}
	
	/**
	 * Removes the action only if it is still the one registered for its code.
	 */
	public void unregister(IDataAction<?> action) {
		if (mActions.get(action.action()) == action) {
			mActions.remove(action.action());
		}
	}
	
	/**
	 * @return the action that took the reply, or null when no action waits for its code
	 */
	public IDataAction<?> parse(byte[] data) {
		if (data == null || data.length < 2) {
			return null;
		}
		String code = BleUtils.byteArrayToString(data, 2);
		IDataAction<?> action = mActions.get(code);
		if (action == null) {
			return null;
		}
		if (!action.isRevice()) {
			mActions.remove(code);
		}
		action.onParserResultData(data);
		return action;
	}

}
