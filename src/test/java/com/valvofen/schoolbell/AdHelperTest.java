/*
 * Robolectric tests of the ad banner that the launched activity adds below the bell and the
 * buttons, driven by faked network changes. network() sets the shadow ConnectivityManager's active
 * network and broadcasts CONNECTIVITY_ACTION, and banner() reads the parent layout's third child,
 * null when there are only two. Together they check that a banner is added only while a network is
 * connecting or connected, that only CONNECTED loads it, and only once, and that a stopped
 * activity ignores broadcasts until it restarts.
 */
package com.valvofen.schoolbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

	// Sets the active network (null for none) and broadcasts the change
	private static void network(NetworkInfo.State state) {
		final Context context = RuntimeEnvironment.getApplication();
		// The state's name picks the same-named DetailedState, so CONNECTED, CONNECTING and
		// DISCONNECTED each map to a matching detailed state on an available Wi-Fi network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receivers the broadcast queued on the main looper; without it the
		// assertions would see the layout from before the receiver ran.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The banner: the third child of parent, below the bell and the buttons
	private static AdView banner(Activity activity) {
		final LinearLayout parent = activity.findViewById(R.id.parent);
		// A fourth child would mean a second banner was added, so duplicates fail here instead of
		// passing unnoticed.
		assertTrue(parent.getChildCount() <= 3);
		return parent.getChildCount() == 3 ? (AdView) parent.getChildAt(2) : null;
	}

	@Test
	public void connectedLaunchShowsOneBlackBannerBelowTheButtons() throws Exception {
		final Activity activity = MainActivityTest.launch().get();
		final AdView banner = banner(activity);
		assertEquals(1, banner.getLoadRequests());
		assertEquals(Color.BLACK, ((ColorDrawable) banner.getBackground()).getColor());
		assertTrue(banner.getHeight() >= AdSize.SMART_BANNER.getHeightInPixels(activity));
		// The banner takes only its own height, so the bell container keeps a non-zero share of
		// the layout.
		assertTrue(activity.findViewById(R.id.bell_conteiner).getHeight() > 0);

		network(NetworkInfo.State.CONNECTED);
		// The same view with a count still at 1 shows that a repeated CONNECTED broadcast neither
		// replaces nor reloads the banner.
		assertSame(banner, banner(activity));
		assertEquals(1, banner.getLoadRequests());
	}

	@Test
	public void noNetworkShowsNoBannerUntilConnected() throws Exception {
		network(null);
		final Activity activity = MainActivityTest.launch().get();
		assertNull(banner(activity));
		network(NetworkInfo.State.DISCONNECTED);
		assertNull(banner(activity));
		network(NetworkInfo.State.CONNECTED);
		assertEquals(1, banner(activity).getLoadRequests());
	}

	@Test
	public void connectingReservesTheBannerAndOnlyConnectedLoadsIt() throws Exception {
		network(NetworkInfo.State.CONNECTING);
		final Activity activity = MainActivityTest.launch().get();
		final AdView banner = banner(activity);
		assertEquals(0, banner.getLoadRequests());
		network(NetworkInfo.State.CONNECTED);
		assertSame(banner, banner(activity));
		assertEquals(1, banner.getLoadRequests());
	}

	@Test
	public void stoppedAppIgnoresTheNetworkAndStopIsHarmlessTwice() throws Exception {
		network(null);
		final ActivityController<? extends Activity> controller = MainActivityTest.launch();
		controller.pause().stop();
		network(NetworkInfo.State.CONNECTED);
		assertNull(banner(controller.get()));
		// Restarting re-registers for broadcasts, so this second CONNECTED is the one that adds
		// and loads the banner.
		controller.restart();
		network(NetworkInfo.State.CONNECTED);
		assertEquals(1, banner(controller.get()).getLoadRequests());

		// A fresh AdHelper on the restarted activity; the test passes only if neither stop call
		// throws.
		final AdHelper helper = new AdHelper(controller.get());
		helper.stop();
		helper.stop();
	}
}
