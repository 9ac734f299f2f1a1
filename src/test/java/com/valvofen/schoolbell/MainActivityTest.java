/*
 * Robolectric tests of the main activity, started through the manifest's launcher intent so that
 * no activity class is named here. A @Before hook makes every MediaPlayer report a 400ms sound and
 * records each player and data source, so the tests can check which sound was played and when a
 * new player was made. The tests press the on-screen buttons and menu items and check the bell
 * animation, the play and pause icons, the sound chooser, the intents opened for rating, sharing
 * and more apps, the rate reminder shown on certain launches, and the dimming of pressed buttons.
 * launch() and starting() are also used by the other test classes.
 */
package com.valvofen.schoolbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String APP_MARKET_URL = "market://details?id=com.valvofen.schoolbell";

	/**
	 * Players in the order they were created and sources in the order they were asked for, both
	 * filled by the shadow hooks; they are instance fields, so each test starts with empty lists.
	 */
	private final List<MediaPlayer> mPlayers = new ArrayList<>();
	private final List<DataSource> mSources = new ArrayList<>();

	@Before
	public void setUpSounds() {
		// Host set-up: Robolectric's MediaPlayer plays any source for 400ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			mSources.add(source);
			return new MediaInfo(400, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
	}

	// The app as the launcher starts it: the activity that the manifest's launcher intent names
	static ActivityController<? extends Activity> starting() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static ActivityController<? extends Activity> launch() throws Exception {
		// setup drives the activity through create, start, postCreate, resume and visible.
		return starting().setup();
	}

	private static AnimationDrawable bell(Activity activity) {
		return (AnimationDrawable) ((ImageView) activity.findViewById(R.id.bellImage)).getDrawable();
	}

	private static void assertImage(int drawableId, View view) {
		// Compares the resource id the drawable was inflated from, which tells the play and pause
		// icons apart.
		assertEquals(drawableId, shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
	}

	private static DataSource sound(int rawId) {
		// Builds the same resource URI form from the package name and the numeric raw id, so
		// equality with a recorded source proves which sound was loaded.
		return DataSource.toDataSource("android.resource://com.valvofen.schoolbell/" + rawId);
	}

	private static void assertOpens(Activity activity, String url) {
		// Each call takes the next started intent off the shadow's queue, so two calls check two
		// separate starts; with no intent left it returns null and the test fails.
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsBrickWallBellAndButtons() throws Exception {
		// Only create has run here, so the play button is still INVISIBLE; it turns VISIBLE after
		// resume and visible.
		final ActivityController<? extends Activity> controller = starting().create();
		final Activity activity = controller.get();
		assertTrue(activity.findViewById(R.id.bell_conteiner).getBackground() instanceof BrickWallDrawable);
		assertFalse(bell(activity).isRunning());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.play_pause).getVisibility());
		controller.start().resume().visible();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play_pause).getVisibility());
		assertEquals(4, shadowOf(activity).getOptionsMenu().size());
	}

	@Test
	public void playPausesCompletesAndReleasesTheSound() throws Exception {
		final ActivityController<? extends Activity> controller = launch();
		final Activity activity = controller.get();
		final View play = activity.findViewById(R.id.play_pause);
		play.performClick();
		// The first click creates the first player with the default sound, schooll_bell_1.
		final MediaPlayer player = mPlayers.get(0);
		assertEquals(Arrays.asList(sound(R.raw.schooll_bell_1)), mSources);
		assertTrue(player.isPlaying());
		assertTrue(bell(activity).isRunning());
		assertImage(R.drawable.ic_pause, play);

		play.performClick();
		assertFalse(player.isPlaying());
		assertFalse(bell(activity).isRunning());
		assertImage(R.drawable.ic_play, play);

		play.performClick();
		// One second is longer than the 400ms sound, so completion fires: the bell stops, the icon
		// returns to play and the position rewinds to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(bell(activity).isRunning());
		assertImage(R.drawable.ic_play, play);
		assertEquals(0, player.getCurrentPosition());

		play.performClick();
		// Stopping the activity releases the player (END state), so the next click has to create a
		// second player.
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(bell(activity).isRunning());
		play.performClick();
		assertEquals(2, mPlayers.size());
		assertTrue(mPlayers.get(1).isPlaying());
	}

	@Test
	public void choosingASoundStoresItAndResetsThePlayer() throws Exception {
		final Activity activity = launch().get();
		final View play = activity.findViewById(R.id.play_pause);
		play.performClick();
		activity.findViewById(R.id.chooseSound).performClick();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.choose_sound), shadowOf(dialog).getTitle());
		// The chooser lists 15 sounds, with item 0 checked as the default.
		assertEquals(15, dialog.getListView().getCount());
		assertEquals(0, dialog.getListView().getCheckedItemPosition());

		// Choosing sound 3 while playing makes a new player and stops the bell; choosing it again
		// makes no further player, so the count stays at 2.
		shadowOf(dialog).clickOnItem(3);
		assertEquals(2, mPlayers.size());
		assertFalse(bell(activity).isRunning());
		assertImage(R.drawable.ic_play, play);
		shadowOf(dialog).clickOnItem(3);
		assertEquals(2, mPlayers.size());

		// A later launch has it checked, from the menu too, and plays it
		final Activity next = launch().get();
		shadowOf(next).clickMenuItem(R.id.change_sound);
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		next.findViewById(R.id.play_pause).performClick();
		assertEquals(sound(R.raw.telephone_sound_2), mSources.get(mSources.size() - 1));
	}

	@Test
	public void rateOpensTheAppsMarketPage() throws Exception {
		final Activity activity = launch().get();
		activity.findViewById(R.id.rateUs).performClick();
		assertOpens(activity, APP_MARKET_URL);
		shadowOf(activity).clickMenuItem(R.id.rate);
		assertOpens(activity, APP_MARKET_URL);
	}

	@Test
	public void shareSendsTheShareTextThroughAChooser() throws Exception {
		final Activity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.share);
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsOpensTheDevelopersPage() throws Exception {
		final Activity activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.more_apps);
		assertOpens(activity, "https://play.google.com/store/apps/developer?id=developer5");
	}

	// Launches the app once and returns the rate reminder it showed, if any
	private static AlertDialog launchForReminder() throws Exception {
		// Resetting clears the latest dialog first, so null means this launch showed no reminder.
		ShadowAlertDialog.reset();
		launch();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rateReminderShowsOnItsLaunchesAndQuitOnlyClosesIt() throws Exception {
		final List<Integer> shownOn = new ArrayList<>();
		// Launches run to 71, so the reminder on launch 70 is seen and launch 71 is shown to stay
		// quiet; the expected gaps are 15 launches, then 20 before the last.
		for (int launch = 1; launch <= 71; launch++) {
			final AlertDialog reminder = launchForReminder();
			if (reminder == null) continue;
			shownOn.add(launch);
			// The reminder cannot be cancelled, so only its buttons close it; the negative button
			// (quit) must close it without starting anything.
			assertFalse(shadowOf(reminder).isCancelable());
			reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertFalse(reminder.isShowing());
		}
		assertEquals(Arrays.asList(5, 20, 35, 50, 70), shownOn);
	}

	@Test
	public void rateInTheReminderOpensTheMarketAndEndsTheReminders() throws Exception {
		// Launches 1 to 4 show no reminder, so the fifth launch is the first to show it.
		for (int launch = 1; launch < 5; launch++) launchForReminder();
		final AlertDialog reminder = launchForReminder();
		reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(reminder.isShowing());
		// The market intent is checked on the application, not on the activity.
		assertEquals(APP_MARKET_URL,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		// After rating, no reminder appears through launch 20, which would otherwise have shown
		// one.
		for (int launch = 6; launch <= 20; launch++) assertNull(launchForReminder());
	}

	private static float touch(View view, int action) {
		// The event goes down at time 0 at point (1, 1); the view's animation is then sampled at
		// time 0, and if the view has none the call throws and the test fails.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		final Transformation transformation = new Transformation();
		view.getAnimation().getTransformation(0, transformation);
		return transformation.getAlpha();
	}

	@Test
	public void pressingAButtonDimsItUntilReleasedAndStillClicks() throws Exception {
		final Activity activity = launch().get();
		for (int id : new int[] {R.id.play_pause, R.id.chooseSound, R.id.rateUs}) {
			final View button = activity.findViewById(id);
			// Down dims each button to 0.6 alpha and cancel restores it to 1.
			assertEquals(0.6f, touch(button, MotionEvent.ACTION_DOWN), 0.001f);
			assertEquals(1f, touch(button, MotionEvent.ACTION_CANCEL), 0.001f);
		}
		final View rate = activity.findViewById(R.id.rateUs);
		touch(rate, MotionEvent.ACTION_DOWN);
		// Releasing with up also restores full alpha, and after idling the click still runs,
		// opening the market page.
		assertEquals(1f, touch(rate, MotionEvent.ACTION_UP), 0.001f);
		idle();
		assertOpens(activity, APP_MARKET_URL);
	}
}
