/*
 * Checks the started application under Robolectric: a static tracker exists, and showInterstitial
 * leaves its private interstitialAd field holding a new object, with shown set only on the old
 * one.
 */
package com.bravebex.boothcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BoothApplicationTest {

	@Test
	public void startedAppShowsItsInterstitialThenLoadsANewOne() throws Exception {
		BoothApplication app = (BoothApplication) RuntimeEnvironment.getApplication();
		assertNotNull(BoothApplication.tracker);
		// The field is private, so it is read through reflection before and after the call.
		Field field = BoothApplication.class.getDeclaredField("interstitialAd");
		field.setAccessible(true);
		i loaded = (i) field.get(app);
		assertTrue(loaded.a());

		app.showInterstitial();

		assertTrue(loaded.shown);
		i next = (i) field.get(app);
		assertNotSame(loaded, next);
		assertTrue(next.a());
		assertFalse(next.shown);
	}
}
