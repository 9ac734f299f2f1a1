/*
 * Screen that plays a chosen bell sound with a matching bell animation over a brick-wall
 * background. It also offers sound choice, rating, sharing and a banner ad. The play button lazily
 * builds a MediaPlayer for the selected sound and toggles play and pause. Completion, onStop and a
 * sound change each stop the animation and reset the icon. The sound index and a launch counter
 * persist in the activity's preferences. The counter shows a rate prompt on certain launches until
 * the user chooses to rate.
 */
package com.valvofen.schoolbell;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener {

	private static final String APP_LAUNCHES_COUNT = "app_start";
	private static final String APP_SELECTED_SOUND = "app_selected_sound";
	
	private static final String OK = "OK";
    private static final String APP_MARKET_URL = "market://details?id=com.valvofen.schoolbell";
    private static final String DEVELOPER_MARKET_URL = "https://play.google.com/store/apps/developer?id=developer5";

	/**
	 * Holds the index chosen in the R.array.sounds dialog and is used directly as an index into
	 * SOUNDS, so both lists must keep the same order and length.
	 */
	private static int sSoundPosition = 0;
	private static int sLaunchesCount = 0;


    private static final int [] SOUNDS = {R.raw.schooll_bell_1, R.raw.schooll_bell_2,
        R.raw.telephone_sound_1, R.raw.telephone_sound_2, R.raw.telephone_sound_3, R.raw.ship_bell,
        R.raw.door_bell,R.raw.door_bell_2, R.raw.big_ben,
        R.raw.desk_bell,
        R.raw.bell_1,R.raw.bell_2,R.raw.bell_3, R.raw.bell_4, R.raw.bell_5
	};

    private ImageView mBell;
    private AnimationDrawable mBellDrawable;

    private ImageView mRate;
    private ImageView mChooseSound;
    private ImageView mPlay;
    private LinearLayout mParent;

    private MediaPlayer mMediaPlayer = null;
    private AdHelper mAdHelper;
    private SharedPreferences mSharedPreferences;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // Views must exist before the drawable is read from mBell and before setAdHelperListener,
        // which can call back into mParent at once.
        initViews();
        setListeners();

        mSharedPreferences = getPreferences(Context.MODE_PRIVATE);
        updateLaunchesCount();

        mBellDrawable = (AnimationDrawable) mBell.getDrawable();
        // The bell drawable is an AnimationDrawable, and stopping it keeps the bell still until
        // playback starts.
        stopAnimation();

        sSoundPosition = mSharedPreferences.getInt(APP_SELECTED_SOUND, 0);
        // Initialize ad
        mAdHelper = new AdHelper(this);
        mAdHelper.setAdHelperListener(mAdHelperListener);
	}

    @Override
    public void onStart() {
        super.onStart();
        mAdHelper.start();

        // Play button appear animation
        if (mPlay.getVisibility() != View.VISIBLE) {
            // Runs only while the button is not visible; once it is set VISIBLE, later starts skip
            // the entrance animation.
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_in);
            mPlay.setVisibility(View.VISIBLE);
            mPlay.startAnimation(animation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mAdHelper.stop();

        // Release player
        if (mMediaPlayer != null) {
            stopAnimation();
            mPlay.setImageResource(R.drawable.ic_play);
            // The player is dropped entirely rather than paused, so the next play tap builds a
            // fresh one and starts from the beginning.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

    	switch (item.getItemId()) {
		case R.id.rate:
            rateApp();
			break;
		case R.id.change_sound:
			changeSound();
			break;
		case R.id.share:
            shareApp();
			break;
        case R.id.more_apps:
            showMoreApps();
            break;
		}
		// Returning the superclass result keeps the default handling for items not matched above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseSound:
			changeSound();
			break;
		case R.id.rateUs:
			rateApp();
			break;
		case R.id.play_pause:
			onPlayButtonClicked();
			break;
		}
	}

    @SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Animation changeAlpha = null;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The zero-duration AlphaAnimation with fillAfter holds the view at 60% opacity while
			// pressed and back at full opacity on release or cancel.
			changeAlpha = new AlphaAnimation(0.6f, 0.6f);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			changeAlpha = new AlphaAnimation(1, 1);
		}
		if (changeAlpha != null) {
			changeAlpha.setFillAfter(true);
			changeAlpha.setDuration(0);
			v.startAnimation(changeAlpha);
		}
		// Returning false leaves the event unconsumed so the click listener still fires.
		return false;
	}

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
		// Stop bell animation
        stopAnimation();

        mPlay.setImageResource(R.drawable.ic_play);
        // Rewinds after completion so the next start replays the sound from the beginning.
        mediaPlayer.seekTo(0);
    }

	/**
	 * A stored -1 means the user chose to rate, and counting stops. Otherwise the value read is
	 * this launch's number and one more is stored. The first launch reads the default 1 and stores
	 * 2; the fifth reads 5, stores 6 and shows the prompt. Launches are counted per onCreate.
	 */
	private void updateLaunchesCount() {
		// Get launches count
		sLaunchesCount = mSharedPreferences.getInt(APP_LAUNCHES_COUNT, 1);

		if (sLaunchesCount != -1) {
			// Update launches count
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt(APP_LAUNCHES_COUNT, (sLaunchesCount + 1));
			editor.commit();
	
			// Show rate dialog
			if (sLaunchesCount == 5 || sLaunchesCount == 20 || sLaunchesCount == 35
				|| sLaunchesCount == 50 || sLaunchesCount == 70) showRateDialog();
		}
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        mParent = findViewById(R.id.parent);
        mBell = findViewById(R.id.bellImage);
        mRate = findViewById(R.id.rateUs);
        mChooseSound = findViewById(R.id.chooseSound);
        mPlay = findViewById(R.id.play_pause);

        // Set brick wall background
        final Drawable background = new BrickWallDrawable(this);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findViewById(R.id.bell_conteiner).setBackground(background);
        } else {
            findViewById(R.id.bell_conteiner).setBackgroundDrawable(background);
        }
    }

	// Set buttons listeners
	private void setListeners() {
		mPlay.setOnClickListener(this);
		mPlay.setOnTouchListener(this);
		mChooseSound.setOnClickListener(this);
		mChooseSound.setOnTouchListener(this);
		mRate.setOnClickListener(this);
		mRate.setOnTouchListener(this);
		mBell.setOnClickListener(this);
	}

	// Start bell animation
	private void startAnimation() {
		// Restarting visibility resets the AnimationDrawable to its first frame before it runs
		// again.
		mBellDrawable.setVisible(true, true);
		mBellDrawable.start();
	}

	// Stop bell animation
	private void stopAnimation() {
		mBellDrawable.stop();
	}

	// Select sound dialog
	private void changeSound() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// A choice takes effect as soon as an item is tapped, and OK only closes the dialog.
		// Tapping the current item changes nothing.
		alertDialogBuilder.setSingleChoiceItems(R.array.sounds, sSoundPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int checkedPosition) {
                // Select another sound
                if (sSoundPosition != checkedPosition) {
                    sSoundPosition = checkedPosition;

                    // Change selected sound position
                    final SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt(APP_SELECTED_SOUND, checkedPosition);
                    editor.commit();
                    // Rebuilding the player releases the old one, which also stops any sound still
                    // playing, so the animation and icon are reset to match.
                    setMediaPlayer();
                    stopAnimation();
                    mPlay.setImageResource(R.drawable.ic_play);
                }
            }
        });
		alertDialogBuilder.setPositiveButton(OK, null);
		alertDialogBuilder.setTitle(R.string.choose_sound);
		alertDialogBuilder.show();
	}

	// Set media player
	private void setMediaPlayer() {
		// Release previous player
		if (mMediaPlayer != null) mMediaPlayer.release();

		// Set music, set listener
		mMediaPlayer = MediaPlayer.create(this, SOUNDS[sSoundPosition]);
		mMediaPlayer.setOnCompletionListener(this);
	}

    private void showMoreApps() {
        final Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_MARKET_URL));
        startActivity(moreAppsIntent);
    }

    // Open the app page in the market
    private void rateApp() {
        final Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_MARKET_URL));
        startActivity(rateIntent);
    }

    // Open share intent
    private void shareApp() {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        final String text = (String) getText(R.string.share_text);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        final String chooserTitle = (String) getText(R.string.share);
        startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    // Play or pause bell sound
    private void onPlayButtonClicked() {
        // Created on first use, and again after onStop drops it.
        if (mMediaPlayer == null) setMediaPlayer();
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            stopAnimation();
            mPlay.setImageResource(R.drawable.ic_play);
        } else {
            mMediaPlayer.start();
            startAnimation();
            mPlay.setImageResource(R.drawable.ic_pause);
        }
    }

    // Show rate dialog
    private void showRateDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.rate_title);
        alertDialogBuilder.setMessage(R.string.rate_text);
        // The dialog can't be dismissed by back or an outside tap. Quit just closes it, so
        // counting continues and later milestones prompt again.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNegativeButton(R.string.quit, null);
        alertDialogBuilder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Set -1 so the rate dialog is not shown again
                final SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Writing -1 makes updateLaunchesCount skip both counting and the prompt on every
                // later launch.
                editor.putInt(APP_LAUNCHES_COUNT, -1);
                editor.commit();
                rateApp();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Built during construction, so it is already set when onCreate passes it to the helper.
     */
    private AdHelper.AdHelperListener mAdHelperListener = new AdHelper.AdHelperListener() {
        @Override
        public void onAdViewShouldBeAttached(AdView adview, int height) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The ad is inserted as the third child of mParent, centred horizontally and as wide
            // as the parent.
            mParent.addView(adview, 2, layoutParams);
        }
    };
}
