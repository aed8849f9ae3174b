/*
 * Shows the subscription categories as a two-column grid, opens a category's picture screen on
 * tap, and starts or stops the lock screen service from its buttons. The first start shows a
 * tutorial pager instead. onCreate sizes the cells from the screen width and wires one shared
 * click listener. It then loads rows through SubscribeSortList and posts message 1 so
 * ListRefreshHandler fills the grid. onResume registers the finish-decompress receiver, which
 * onPause unregisters, and posts message 1 again when the application reports a pending update.
 * The "restart" flag carries the service state across a saved and restored instance.
 */
package com.tallalix.moodlockscreen.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.moodlockscreen.LockscreenApplication;
import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.events.TaskStateManager;
import com.tallalix.moodlockscreen.fragment.ClassViewerFragmentActivity;
import com.tallalix.moodlockscreen.fragment.FavoriteFragmentActivity;
import com.tallalix.moodlockscreen.service.LockscreenService;
import com.tallalix.moodlockscreen.utils.AppUtil;
import com.tallalix.moodlockscreen.widget.TallalixDialog;
import com.tallalix.moodlockscreen.widget.TallalixDialog$Builder;
import com.tallalix.moodlockscreen.widget.ImageCache;
import com.tallalix.moodlockscreen.widget.TutorialAdapter;
import com.tallalix.statisticaldatalight.StatisticalLightLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubscribeActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Divisor for the cell width in onCreate.
	 */
	private static final int DEFAULT_COLUMNS = 2;
	/**
	 * Time of the last tap on a grid item that was accepted. It starts at 0, so the first tap
	 * always passes the 2000 ms gap check in onItemClick.
	 */
	private long lastItemClickTime;
	public String language;
	ProgressBar loadingView;
	private TallalixDialog networkDialog;
	TextView networkUnavailableView;
	GridView gridView;
	Handler handler;
	SubscribeGridAdapter gridAdapter;
	/**
	 * Set in onBackPressed before the default back handling runs.
	 */
	boolean backPressed = false; 
	SubscribeSortList sortList;
	Animation updateAnimation = null;
	Button optionButton;
	Button stopButton;
	Button startButton;
	TallalixDialog stopDialog;
	private TextView titleView;
	private Button settingsButton;
	private ImageView greenPointView;
	ImageView dotView;
	RelativeLayout tutorialLayout;
	private ViewPager tutorialPager;
	List<ImageView> pageIndicators;

	/**
	 * Starts true. onDestroy sends the stop-download broadcast only while this is false and the
	 * preferences report a download in progress.
	 */
	private boolean downloadDone = true;

	private boolean receiverRegistered = false;
	private RelativeLayout settingsLayout;
	private RelativeLayout optionLayout;
	/**
	 * Built once in the constructor. onResume registers the receiver with this filter and onPause
	 * unregisters it, so each registration is paired with one removal.
	 */
	private IntentFilter finishDecompressFilter;
	private BroadcastReceiver finishReceiver ;

	public SubscribeActivity() {
		language = Locale.getDefault().getLanguage();
		handler = null;
		gridAdapter = null;
		lastItemClickTime = 0;
		updateAnimation = null;
		finishDecompressFilter = new IntentFilter("android.intent.action.FINISH_DECOMPRESS");
		finishReceiver = new SubscribeReceiver(this);
	}

	/**
	 * Does nothing unless this is the first start. It builds two image pages, whose drawables are
	 * looked up by the names "tutorial1" and "tutorial2", and a final inflated page whose two
	 * buttons use a SubscribeClickListener. That makes three pages, matching the three indicators
	 * set up in onCreate.
	 */
	private void showTutorial() {
		if (SettingsPrefs.isFirstStart()) {
			tutorialLayout.setVisibility(View.VISIBLE);
			List<View> viewList = new ArrayList<View>();
			for (int i = 0; i < 2; i++) {
				ImageView image = new ImageView(this.getApplicationContext());
				image.setBackgroundResource(this.getResources().getIdentifier("tutorial" + (i + 1), "drawable", this.getPackageName()));
				viewList.add(image);
			}

			final View finalLayout = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.tutorial_final, null);
			SubscribeClickListener clickListener = new SubscribeClickListener(this, (byte) 0);
			finalLayout.findViewById(R.id.finishTutorial).setOnClickListener(clickListener);
			finalLayout.findViewById(R.id.configSysLock).setOnClickListener(clickListener);
			viewList.add(finalLayout);
			tutorialPager.setAdapter(new TutorialAdapter(viewList));
			// PageIndicatorListener receives page changes so it can update pageIndicators.
			tutorialPager.setOnPageChangeListener(new PageIndicatorListener(this, (byte) 0));
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super, because the default handling may finish the activity.
		backPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitle(R.string.settings_subcribe);
		setContentView(R.layout.activity_subcribe);
		final int childMarginLeftRight = getResources().getDimensionPixelSize(
				R.dimen.subscribe_margin_left_right);
		final int childInterval = getResources().getDimensionPixelSize(R.dimen.subscribe_item_margin_left_right);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width minus both outer margins and four item margins, split into DEFAULT_COLUMNS.
		// For example, 1080 px wide with a 24 px margin and an 8 px interval gives (1080 - 48 -
		// 32) / 2 = 500.
		itemWidth = ((metrics.widthPixels - 2 * childMarginLeftRight) - 2 * 2 * childInterval)/DEFAULT_COLUMNS;
		// Cells are two thirds as tall as they are wide, so 500 gives 2 * 500 / 3 = 333 in integer
		// division.
		itemHeight = 2 * itemWidth / 3;
		statusViewManager = ImageCache.getInstance(this);
		
		// Messages with what 1 go to ListRefreshHandler. Each caller removes any queued 1 before
		// posting, so at most one refresh is waiting.
		handler = new Handler(new ListRefreshHandler(this, (byte) 0));
		sortList = new SubscribeSortList(this);
		loadingView = (ProgressBar) findViewById(R.id.subcribe_loading_view);
		gridView = (GridView) findViewById(R.id.subcribe_grid);
		settingsButton = (Button)findViewById(R.id.picscenter_settings);
		greenPointView = (ImageView)findViewById(R.id.picscenter_green_point);
		titleView = (TextView)findViewById(R.id.titlecenter);
		optionButton = (Button)findViewById(R.id.option);
		dotView = (ImageView)findViewById(R.id.dot);
		stopButton = (Button)findViewById(R.id.stopMagazineLock);
		startButton = (Button)findViewById(R.id.startMagazineLock);
		networkUnavailableView = (TextView) findViewById(R.id.network_unavailable);

		settingsLayout = (RelativeLayout) findViewById(R.id.picscenter_settings_relativelayout);
		optionLayout = (RelativeLayout) findViewById(R.id.option_relativelayout);

		if (SettingsPrefs.isNewVersionAvailable()) {
			greenPointView.setVisibility(View.VISIBLE);
		}
		
		if (SettingsPrefs.isNewAvailable()) {
			dotView.setVisibility(View.VISIBLE);
		}
		gridView.setOnItemClickListener(this);
		gridAdapter = new SubscribeGridAdapter(this, itemWidth, itemHeight,
				statusViewManager);
		optionButton.setVisibility(View.VISIBLE);
		optionButton.setEnabled(true);
		
		tutorialLayout = (RelativeLayout) findViewById(R.id.tutorialLayout);
		tutorialPager = (ViewPager) findViewById(R.id.tutorialPager);
		pageIndicators = new ArrayList<ImageView>();
		ImageView pageIndicator1 = (ImageView) findViewById(R.id.tutorialPage1);
		ImageView pageIndicator2 = (ImageView) findViewById(R.id.tutorialPage2);
		ImageView pageIndicator3 = (ImageView) findViewById(R.id.tutorialPage3);
		// Only the first tutorial indicator starts enabled.
		pageIndicator2.setEnabled(false);
		pageIndicator3.setEnabled(false);
		pageIndicators.add(pageIndicator1);
		pageIndicators.add(pageIndicator2);
		pageIndicators.add(pageIndicator3);

		// A single listener instance serves every button and layout below.
		SubscribeClickListener clickListener = new SubscribeClickListener(this, (byte) 0);
		settingsButton.setOnClickListener(clickListener);
		settingsLayout.setOnClickListener(clickListener);
		optionLayout.setOnClickListener(clickListener);
		optionButton.setOnClickListener(clickListener);
		stopButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		networkUnavailableView.setOnClickListener(clickListener);
		

		// With rows in the provider, the grid refresh is posted at once. With none, builtin
		// resources are released only when the current resource is not builtin. If it is builtin,
		// nothing is posted here.
		sortList.loadItems();
		if (sortList.getItems().size() > 0) {
			handler.removeMessages(1);
			handler.obtainMessage(1).sendToTarget();
		} else {
			if (!SettingsPrefs.isCurrentResBuiltin()) {
				TaskStateManager.getInstance().releaseBuiltinRes(new SubscribeInfoCallback(this));
			}
		}

		// On first start only the tutorial is shown and the start and stop buttons keep their
		// layout visibility. Otherwise the stored service state decides. If the service is already
		// running and the state is on, startService is called again and the stop button is shown.
		// If it is running and the state is off, a stop broadcast is sent and the service is
		// stopped. If it is not running, it is started only when the state is on.
		if (SettingsPrefs.isFirstStart()) {
			showTutorial();
		}else if(AppUtil.isServiceRunning(getApplicationContext(), "com.tallalix.moodlockscreen.service.LockscreenService")){
			if (SettingsPrefs.isLockscreenServiceState()) {
				SettingsPrefs.setLockscreenServiceState(true);
				startService(new Intent(this, LockscreenService.class));
				stopButton.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.GONE);
			} else {
				stopButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
				SettingsPrefs.setLockscreenServiceState(false);
				sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.stop_service"));
				stopService(new Intent(this, LockscreenService.class));
			}
		}else{
			if (SettingsPrefs.isLockscreenServiceState()) {
				startService(new Intent(this, LockscreenService.class));
				stopButton.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.GONE);
			} else {
				stopButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
			}
		}

		// Rotation animation for the update button
        updateAnimation = AnimationUtils.loadAnimation(this, R.anim.updare_button);
        // Rotate at a constant speed
        LinearInterpolator lin = new LinearInterpolator();
        updateAnimation.setInterpolator(lin);
		
		// Network unavailable prompt
		TallalixDialog$Builder builder = new TallalixDialog$Builder(this);
		builder.setType(1);
		builder.setPositiveText(getString(R.string.msg_yes));
		builder.setContent(getString(R.string.please_check_network));
		networkDialog = builder.create();
		// Confirmation before stopping the magazine lock
		TallalixDialog$Builder stopBuilder = new TallalixDialog$Builder(this);
		stopBuilder.setTitle(getString(R.string.magazine_setting_stop_magazine_lock));
		stopBuilder.setContent(getString(R.string.magazine_setting_stop_magazine_lock_msg));
		stopBuilder.setType(1);
		// StopServiceCallback handles the buttons of the stop confirmation dialog.
		stopBuilder.setButtonListener(new StopServiceCallback(this, (byte) 0));
		stopBuilder.setPositiveText(getString(R.string.msg_yes));
		stopBuilder.setNegativeText(getString(R.string.msg_no));
		stopDialog = stopBuilder.create();
		
		// Records the opening event, paired with the closing event recorded in onDestroy.
		StatisticalLightLogger.recordEvent(this, "00070001");
		
		// The title's parent must be a RelativeLayout, or this cast throws.
		AppUtil.setStatusBarTint(this, (RelativeLayout) titleView.getParent());

	}

	@Override
	protected void onDestroy() {
		// Clears the ImageCache that was handed to the grid adapter.
		statusViewManager.clear();
		if (SettingsPrefs.isDownloading() && !downloadDone) {
			sendBroadcast(new Intent("com.tallalix.moodlockscreen.action.stop_download"));
		}
		if (sortList != null) {
			// release drops the sort list's ContentResolver, so the list cannot load again after
			// this.
			sortList.release();
		}
		sortList = null;

		if (gridView != null) {
			// Detaches this activity from the grid before the reference is dropped.
			gridView.setOnItemClickListener(null);
			gridView = null;
		}
		StatisticalLightLogger.recordEvent(this, "00070002");
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long time = System.currentTimeMillis();
		// Taps less than 2000 ms after the last accepted one are ignored. For example, a tap at
		// 10000 is accepted, one at 11500 is dropped (1500 < 2000), and one at 12000 is accepted.
		// Math.abs also lets a tap through when the clock has moved back by 2000 ms or more.
		if(Math.abs(time - lastItemClickTime) >= 2000){
			lastItemClickTime = time;

			// While the application reports isReady(), a tap only shows the updating toast and
			// opens nothing.
			if(LockscreenApplication.instance.isReady()) {				
				AppUtil.showToast(this,getResources().getString(R.string.updating_now_please_wait),0);
			}else{
				SettingsPrefs.setSubscribeVisited(true);
				// The grid position is used directly as an index into sortList's items.
				final SubscribeItem item = (SubscribeItem) sortList.getItems().get(position);
				if(item.isNewUpdated()){
					ContentResolver resolver = getContentResolver();
					ContentValues values = new ContentValues();
					values.put("code", item.getCode());
					values.put("new_updated", 0);
					// Clears new_updated in the provider for this code. The WHERE clause is built
					// by appending the integer code.
					resolver.update(MagazineContract.subscribeUri, values, "code = " + item.getCode(), null);
					// The grid's children are the visible cells only. A missing child view only
					// skips hiding the hint; the stored flag and the in-memory flag are still cleared.
					View cell = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
					if(cell != null) {
						View hintView = cell.findViewById(R.id.updated_hint);
						hintView.setVisibility(View.GONE);
					}
					item.setNewUpdated(false);
				}
				// Positions 0 to 7 each record their own event. Any higher position records none.
				switch(position){
				case 0:
					StatisticalLightLogger.recordEvent(this, "00070023");
					break;
				case 1:
					StatisticalLightLogger.recordEvent(this, "00070024");
					break;
				case 2:
					StatisticalLightLogger.recordEvent(this, "00070025");
					break;
				case 3:
					StatisticalLightLogger.recordEvent(this, "00070026");
					break;
				case 4:
					StatisticalLightLogger.recordEvent(this, "00070027");
					break;
				case 5:
					StatisticalLightLogger.recordEvent(this, "00070028");
					break;
				case 6:
					StatisticalLightLogger.recordEvent(this, "00070029");
					break;
				case 7:
					StatisticalLightLogger.recordEvent(this, "00070030");
					break;
				default:
					break;
				}

				Intent intent;
				// Position 0 opens the favorites screen and also passes the language under the key
				// "languange", spelled as the receiver must read it. Every other position opens
				// the class viewer. Both screens get the code and the name.
				if (position == 0) {
					intent = new Intent(SubscribeActivity.this,
								FavoriteFragmentActivity.class);
					intent.putExtra("languange", language);
				} else {
					intent = new Intent(SubscribeActivity.this,
								ClassViewerFragmentActivity.class);
				}
				intent.putExtra("subscribe_code", item.getCode());
				intent.putExtra("subscribe_name", item.getName());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(finishReceiver);
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		// The default is true, so a bundle without the key still starts the service.
		if (bundle.getBoolean("restart", true)) {
			Intent intent = new Intent(this, LockscreenService.class);
			intent.setPackage(getPackageName());
			startService(intent);
		}
		super.onRestoreInstanceState(bundle);
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Refreshed on every resume, so a locale change made while paused reaches the next
		// favorites launch.
		language = Locale.getDefault().getLanguage();
        // Paired with the unregisterReceiver call in onPause.
        registerReceiver(finishReceiver, finishDecompressFilter);

		// A refresh is posted only when the application returns true here.
		boolean isUpdated = LockscreenApplication.instance.consumePendingUpdate();
		Log.i("devuser ", " onresume isupdated " + isUpdated );
		if(isUpdated){
			handler.removeMessages(1);
			handler.obtainMessage(1).sendToTarget();
		}

		//stop playing the updated rotate animation when onresume comes
    	optionButton.clearAnimation();
		optionButton.setEnabled(true);
		
		// Uses INVISIBLE, which keeps the dot's space in the layout. UpdateCheckCallback hides it
		// with GONE.
		if (SettingsPrefs.isNewAvailable()) {
			dotView.setVisibility(View.VISIBLE);
		} else {
			dotView.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// Mirrors the stored service state, which onRestoreInstanceState reads back to decide
		// whether to restart the service.
		if (SettingsPrefs.isLockscreenServiceState()) {
			bundle.putBoolean("restart", true);
		} else {
			bundle.putBoolean("restart", false);
		}
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Computed once in onCreate from the screen width and passed to SubscribeGridAdapter.
	 */
	private int itemWidth;
	private int itemHeight;
	private ImageCache statusViewManager;
}
