/*
 * Calls Utilities.formatFasciaPrezzo with two-element price arrays. Two zeros give Free, equal
 * values one price, different values a range with the euro sign, and a null array an empty string.
 */
package com.calteren.wamiAPP.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The price band of a leaf, as its row and its page show it. */
@RunWith(RobolectricTestRunner.class)
public class PriceBandTest {

	@Test
	public void aBandIsFreeOnePriceOrARangeInTheGuidesCurrency() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Free", Utilities.formatFasciaPrezzo(context, new int[] { 0, 0 }));
		assertEquals("15 €", Utilities.formatFasciaPrezzo(context, new int[] { 15, 15 }));
		assertEquals("10 - 25 €", Utilities.formatFasciaPrezzo(context, new int[] { 10, 25 }));
		assertEquals("", Utilities.formatFasciaPrezzo(context, null));
	}
}
