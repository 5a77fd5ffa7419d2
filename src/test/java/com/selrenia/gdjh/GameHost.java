package com.selrenia.gdjh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// The host's part of a start: builds FullscreenActivity, sets it going and runs its main looper for a while,
// then ends it as the system would.
// Not a test; the README's start command runs it: mvn -B test -Dtest=GameHost
@RunWith(RobolectricTestRunner.class)
public class GameHost {
	@Test
	public void run() throws Exception {
		ActivityController<FullscreenActivity> game = Robolectric.buildActivity(FullscreenActivity.class).setup();
		long end = System.currentTimeMillis() + Long.getLong("gdjh.seconds", 10) * 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("GameHost: last toast: " + ShadowToast.getTextOfLatestToast());
		game.pause().stop().destroy();
		Thread.sleep(1000);
	}
}
