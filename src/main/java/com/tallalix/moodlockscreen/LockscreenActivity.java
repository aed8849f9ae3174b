/*
 * Shows the lock screen and manages its life cycle. onCreate wires the control view to a Handler
 * run by HandlerCallback, then shows the root view either as its own WindowManager window or as
 * the content view. It registers the release receiver and prebuilds the remove dialog; later
 * callbacks pause, resume and release the control view.
 */
package com.tallalix.moodlockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallalix.moodlockscreen.cleanup.AppContextHolder;
import com.tallalix.moodlockscreen.utils.SamsungLegacyDetector;
import com.tallalix.moodlockscreen.widget.TallalixDialog;
import com.tallalix.moodlockscreen.widget.TallalixDialog$Builder;
import com.tallalix.moodlockscreen.widget.LockscreenControlView;

public class LockscreenActivity extends Activity {

	private LockscreenControlView controlView;
	private PowerManager powerManager;
	private SoundPool soundPool;
	int primaryIndex;
	View rootView;
	int secondaryIndex;
	private TextView removeButton;
	private ReleaseReceiver releaseReceiver;
	/**
	 * True only when onCreate added rootView straight to the WindowManager; HandlerCallback and
	 * onDestroy use it to decide on removeView.
	 */
	boolean addedToWindow = false;
	/**
	 * Built once in onCreate and shown by RemoveClickListener; its buttons report to the control
	 * view's dialogListener.
	 */
	TallalixDialog removeDialog;
	private Handler handler;
	Window window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		window.setAttributes(attributes);
		// Created on the main thread, so messages sent to it, including from the control view it
		// is handed to, are processed there by HandlerCallback.
		handler = new Handler(new HandlerCallback(this, (byte) 0));
		powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent so the same view can go either to addView or to setContentView.
		rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_lockscreen, null);
		controlView = ((LockscreenControlView) rootView.findViewById(R.id.controlView));
		controlView.setFocusable(true);
		controlView.setFocusableInTouchMode(true);
		controlView.setHandler(handler);
		removeButton = ((TextView) rootView.findViewById(R.id.lockscreen_magazine_remove));
		removeButton.setOnClickListener(new RemoveClickListener(this));
		// The model is lowercased before the substring check, so the match ignores case.
		boolean showLockscreenAsWindow = SamsungLegacyDetector.isSamsungLegacy() 
				|| android.os.Build.MODEL.toLowerCase().contains("huawei p6-c00");
		if (showLockscreenAsWindow) {
			addedToWindow = true;
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			// Legacy Samsung gets an application window; the Huawei model gets TYPE_SYSTEM_ALERT
			// instead.
			if (SamsungLegacyDetector.isSamsungLegacy()) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			} else {
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
			layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(rootView, layoutParams);
			controlView.requestFocus();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Fullscreen system UI flags exist only from Jelly Bean (API 16), hence the version
			// check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
			setContentView(rootView);
		}
		// Applies in both branches to the activity's own window, on KitKat (API 19) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// Listens for the same release action HandlerCallback broadcasts on message 2; onDestroy
		// unregisters it.
		releaseReceiver = new ReleaseReceiver(this, (byte) 0);
		registerReceiver(this.releaseReceiver, new IntentFilter("com.tallalix.moodlockscreen.action.releaselockscreen"));
		// Stores the application context, not the activity, in the static holder.
		AppContextHolder.setAppContext(getApplicationContext());
		TallalixDialog$Builder builder = new TallalixDialog$Builder(this);
		builder.setContent(getString(R.string.remove_lock_msg));
		builder.setType(1);
		builder.setButtonListener(controlView.dialogListener);
		builder.setPositiveText(getString(R.string.msg_yes));
		builder.setNegativeText(getString(R.string.msg_no));
		removeDialog = builder.create();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(releaseReceiver);
		if (controlView != null) {
			controlView.release();
			controlView = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// A view still in its own window, on any way out but message 2 and the release broadcast,
		// is taken out of the window manager.
		if (addedToWindow && rootView.getParent() != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(rootView);
		}
		// References are dropped after release; onPause and onResume check controlView for null
		// before using it.
		rootView = null;
		powerManager = null;
		releaseReceiver = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back and Home so they do not leave the lock screen; other keys
		// get default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The control view is paused only when the screen is off, not on every pause.
		if ((!powerManager.isScreenOn()) && (controlView != null)) {
			LockscreenControlView locView = controlView;
			locView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (controlView != null) {
			LockscreenControlView locView = controlView;
			locView.resume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
