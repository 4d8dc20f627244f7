/*
 * Checks, under Robolectric, when the two activation invokers write the long "activate_data" into
 * the "activate" shared preferences. The do-activate invoker stores 1, and only for the ERRORNO3
 * code with a numeric message. The login invoker stores the number in the message itself.
 */
package com.drasanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

import com.drasanor.data.ActivateResponseData;

@RunWith(RobolectricTestRunner.class)
public class ActivateProgressInvokeTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the invokers write, read back to see what each reply left.
	 */
	private final SharedPreferences stored = context.getSharedPreferences("activate", Context.MODE_PRIVATE);

	@Test
	public void doActivateStoresOneOnlyForErrorThreeWithANumber() {
		APPDoActivateProgressInvokeSimple invoke = new APPDoActivateProgressInvokeSimple(context);
		assertTrue(invoke.activateBef());
		// Code 2 is not ERRORNO3, so nothing is stored even though the message is a number.
		invoke.successInvoke(new ActivateResponseData(2, "20141001"));
		assertFalse(stored.contains("activate_data"));
		// ERRORNO3 with a message that is not a number stores nothing either.
		invoke.successInvoke(new ActivateResponseData(ActivateResponseData.ERRORNO3, "not a number"));
		assertFalse(stored.contains("activate_data"));
		invoke.successInvoke(new ActivateResponseData(ActivateResponseData.ERRORNO3, "20141001"));
		// Only now do both conditions hold, and the stored value is 1, not the 20141001 from the
		// message.
		assertEquals(1L, stored.getLong("activate_data", 0));
	}

	@Test
	public void loginStoresTheNumberInTheMessage() {
		APPLoginActivateProgressInvokeSimple invoke = new APPLoginActivateProgressInvokeSimple(context);
		// Code 0 with a non-numeric message stores nothing, while "20141001" is stored as the long
		// 20141001.
		invoke.successInvoke(new ActivateResponseData(0, "abc"));
		assertFalse(stored.contains("activate_data"));
		invoke.successInvoke(new ActivateResponseData(0, "20141001"));
		assertEquals(20141001L, stored.getLong("activate_data", 0));
	}
}
