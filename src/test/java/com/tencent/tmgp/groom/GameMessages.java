/*
 * Reads the game's messages back from Robolectric's log: to filters one object and method and
 * strips that prefix, and await polls it for messages sent from other threads.
 */
package com.tencent.tmgp.groom;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

// What the game has been told: the Unity stand-in logs each message as "object.method: message"
public class GameMessages {

	public static List<String> to(String objectMethod) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			if (item.msg.startsWith(objectMethod + ": ")) {
				// The + 2 skips the ": " after the name, so "AppRun.AliPay: 9000" gives "9000".
				messages.add(item.msg.substring(objectMethod.length() + 2));
			}
		}
		return messages;
	}

	// the first message to objectMethod, waited for while another thread sends it
	public static String await(String objectMethod) throws InterruptedException {
		// 600 polls 50 ms apart give a sender about 30 seconds before the test fails.
		for (int i = 0; i < 600; i++) {
			if (!to(objectMethod).isEmpty()) {
				return to(objectMethod).get(0);
			}
			Thread.sleep(50);
		}
		fail("the game was not told " + objectMethod);
		return null;
	}
}
