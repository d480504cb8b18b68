/*
 * Runs a full-screen launch screen that shows a logo and spinner, unpacks a bundled zip once,
 * reports the launch, picks a folder for upgrade downloads and starts an update check whose
 * results come back through MainMessageHandler. Once buildMenu runs, a two-entry menu appears:
 * D-pad keys move the selection, and any other key either steps through up to three background
 * images before opening the game's main activity, or opens a download overlay. While an overlay is
 * shown, onKeyUp forwards keys to it. onCreate's order matters: the root layout and spinner exist
 * before showLogo, and config and handler are ready before the update check.
 */
package com.talsavia.ptsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsavia.ptsdk.analytics.Analytics;
import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.manager.GrapeManager;
import com.talsavia.ptsdk.manager.ActivityMonitor;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.input.control.EventManager;
import com.talsavia.ptsdk.input.control.EventListener;
import com.talsavia.ptsdk.ui.DownloadView;
import com.talsavia.ptsdk.ui.DownloadProgressView;
import com.talsavia.ptsdk.ui.LoadingSpinner;
import com.talsavia.ptsdk.download.ApkDownloadTask;
import com.talsavia.ptsdk.upgrade.UpgradeChecker;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;
import com.talsavia.ptsdk.utils.StorageUtils;
import com.talsavia.ptsdk.utils.UpgradeHelper;
import com.talsavia.ptsdk.utils.UpgradeInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PTMainActivity extends Activity {
	ImageView startGameButton;
	ImageView startGameShadow;
	ImageView moreGameButton;
	ImageView moreGameShadow;
	/**
	 * The overlay shown above the menu, or null; onKeyUp routes keys to it and showUpdateError
	 * casts it.
	 */
	View overlayView;
	private RelativeLayout rootLayout;
	MainMessageHandler handler;
	DownloadView downloadView;
	/**
	 * Stays null until the second menu entry is first activated; once set, later activations of
	 * that entry do nothing.
	 */
	UpgradeHelper downloader;
	/**
	 * Set only at the end of buildMenu; until then onKeyUp does not pass keys to the menu.
	 */
	boolean resourcesReady = false;
	/**
	 * 1 selects the start entry, 2 the other entry; handleKeyEvent only ever switches between
	 * these two values.
	 */
	private int selectedButton = 1;
	/**
	 * When true, a key-up with no overlay, or a touch-down, opens the game's main activity.
	 */
	private boolean exitOnTouch = false;
	/**
	 * Screen size divided by the 1920 by 1240 layout that the menu sizes are written for; set by
	 * computeScale.
	 */
	private float scaleX;
	private float scaleY;
	long startTime;
	UpgradeInfo upgradeInfo;
	String lastVersion = "0";
	String lastSdkVersion = "0";
	String downloadUrl = null;
	/**
	 * Static, so it keeps its value across instances in the same process; onCreate sets it only
	 * when one of the two storages has room.
	 */
	static String saveDir;
	static String apkBaseName;
	String apkSign = "0";
	static String logTag = "PTMainActivity";
	/**
	 * Is 0 when onCreate runs its free-space check, so that check asks for more than 20000000 in
	 * the units StorageUtils reports.
	 */
	long downloadSize = 0L;
	ApkDownloadTask updateTask;
	/**
	 * Next background to show from the start entry: 2, 3, 4, then 5 meaning the sequence is done;
	 * see loadBackground.
	 */
	private int resourceStage = 2;
	private EventManager eventManager;
	private GrapeManager grapeManager;
	private LoadingSpinner loadingView;

	/**
	 * Up and right select entry 1, down and left select entry 2. The views come in pairs that
	 * share one spot, and exactly one view of each pair stays visible, so which views show marks
	 * the selection. Back closes the activity, and any other key activates the selected entry.
	 */
	private void handleKeyEvent(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:// 上
			if (selectedButton == 2) {
				selectedButton = 1;
				moreGameShadow.setVisibility(View.GONE);
				startGameShadow.setVisibility(View.VISIBLE);
				startGameButton.setVisibility(View.GONE);
				moreGameButton.setVisibility(View.VISIBLE);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:// 下
			if (selectedButton == 1) {
				selectedButton = 2;
				moreGameShadow.setVisibility(View.VISIBLE);
				startGameShadow.setVisibility(View.GONE);
				moreGameButton.setVisibility(View.GONE);
				startGameButton.setVisibility(View.VISIBLE);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:// 左
			if (selectedButton == 1) {
				selectedButton = 2;
				moreGameShadow.setVisibility(View.VISIBLE);
				startGameShadow.setVisibility(View.GONE);
				moreGameButton.setVisibility(View.GONE);
				startGameButton.setVisibility(View.VISIBLE);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:// 右
			if (selectedButton == 2) {
				selectedButton = 1;
				moreGameShadow.setVisibility(View.GONE);
				startGameShadow.setVisibility(View.VISIBLE);
				startGameButton.setVisibility(View.GONE);
				moreGameButton.setVisibility(View.VISIBLE);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			// Each press shows the next background; only when loadBackground reports no more
			// images does the game open. Example: with 2.p, 3.p and 4.p all present, the fourth
			// press launches.
			if (this.selectedButton == 1) {
				if (loadBackground()) {
					launchOriginalMain();
				}
			} else if (downloader == null) {
				downloadView = new DownloadView(this, handler, null);
				downloader = new UpgradeHelper(this, new DownloadCallback(this));
				downloader.deleteFile(getFilesDir().getParent() + "/" + "pt.apk");
				downloader.checkUpgrade("http://updates.example/resource/ptsdk/?channel=putaogame");
				addOverlay(downloadView);
			}
		}
	}

	/**
	 * Schedules a MainStartTask on the handler after delay milliseconds.
	 */
	void postDelayedStart(long delay) {
		handler.postDelayed(new MainStartTask(this), delay);
	}

	void addOverlay(View view) {
		// The overlay has a fixed 850 by 500 pixel size that scaleX and scaleY do not change.
		// Storing it in overlayView makes onKeyUp pass it key events.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(850, 500);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rootLayout.addView(view, layoutParams);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		overlayView = view;
	}

	/**
	 * The spinner is placed only when the logo decodes; if the logo resource is absent, neither
	 * view is added.
	 */
	private void showLogo() {
		Bitmap bitmap = BitmapFactory.decodeStream(ResourceUtils.openResourceStream(this, "o/l.p"));

		if (bitmap != null) {
			ImageView view = new ImageView(this);
			view.setImageBitmap(bitmap);
			RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			logoParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rootLayout.addView(view, logoParams);

			RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			spinnerParams.setMargins(0, 0, 50, 50);
			spinnerParams.width = 100;
			spinnerParams.height = 100;
			rootLayout.addView(loadingView, spinnerParams);
		}
	}

	/**
	 * Stops the spinner, then removes every child of the root layout, logo and spinner included,
	 * so buildMenu starts from an empty layout.
	 */
	private void clearLoadingView() {
		loadingView.stopSpinning();
		rootLayout.removeAllViews();
	}

	/**
	 * The intent is limited to AppConfig.packageName, so the action resolves only inside that
	 * package; finishing afterwards keeps Back from returning here.
	 */
	final void launchOriginalMain() {
		Intent intent = new Intent();
		intent.setPackage(AppConfig.packageName);
		intent.setAction("ptsdk.action.ORIGINAL_MAIN");
		startActivity(intent);
		finish();
	}

	/**
	 * Example: a 1280 by 720 screen gives scaleX 0.667 and scaleY 0.581, so a 493 by 120 button
	 * becomes 328 by 69 pixels after the int casts in buildMenu. Dividing by double literals
	 * avoids integer division.
	 */
	private void computeScale() {
		scaleX = (float) (GlobalData.screenWidth / 1920.0D);
		scaleY = (float) (GlobalData.screenHeight / 1240.0D);
	}

	/**
	 * The existence of files/extracted is the only check, and that folder is created before
	 * unpacking starts. Entry names become paths under the app's data directory, and parent
	 * folders are made as needed.
	 */
	private void extractAssets() {
		File extractedDir = new File(getApplicationInfo().dataDir + "/files/extracted");

		if (!extractedDir.exists()) {
			extractedDir.mkdirs();
			String dir = getApplicationInfo().dataDir;
			AssetManager assets = getAssets();
			InputStream input;
			try {
				input = assets.open("ptsdk/e/e.b");
				if (input == null)
					return;
			} catch (IOException e) {
				return;
			}

			// Ensures a slash between the directory and each entry name.
			if (!dir.endsWith("/"))
				dir = dir + "/";
			// One 4 KB buffer is reused for every entry.
			byte[] buffer = new byte[4096];
			try (ZipInputStream bundleStream = new ZipInputStream(new BufferedInputStream(input))) {
				while (true) {
					ZipEntry zipEntry = bundleStream.getNextEntry();
					if (zipEntry == null)
						break;
					File file = new File(dir + zipEntry.getName());
					if (zipEntry.isDirectory()) {
						file.mkdirs();
					} else {
						File parentPath = file.getParentFile();
						if (!parentPath.exists())
							parentPath.mkdirs();
						try (FileOutputStream fileOut = new FileOutputStream(file)) {
							int length;
							while (true) {
								length = bundleStream.read(buffer);
								// read returns -1 at the end of the current entry, which ends this
								// entry's copy.
								if (length <= 0)
									break;
								fileOut.write(buffer, 0, length);
							}
						}
					}
					bundleStream.closeEntry();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// no marker: the next start extracts again
				extractedDir.delete();
			}
		}
	}

	/**
	 * Replaces the logo screen with the menu. The background comes from 1.p, else dft.p; if
	 * neither decodes, the game's main activity is opened, but the rest of the method still runs.
	 * The badge and the four entry views are then added, and resourcesReady is set so keys take
	 * effect.
	 */
	final void buildMenu() {
		grapeManager.onActivityResume(this);
		clearLoadingView();

		String badgePath;
		Bitmap bitmap = BitmapFactory.decodeStream(ResourceUtils.openResourceStream(this, "1.p"));

		if (bitmap != null) {
			rootLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			Bitmap defaultBg = BitmapFactory.decodeStream(ResourceUtils.openResourceStream(this, "dft.p"));
			if (defaultBg != null) {
				rootLayout.setBackgroundDrawable(new BitmapDrawable(defaultBg));
			} else {
				launchOriginalMain();
			}
		}

		// Game types 0 to 4 pick their own badge; any other value shares the badge of type 4.
		int gameType = eventManager.getGameType();
		switch (gameType) {
		case 0:
			badgePath = "i/g0.p";
			break;
		case 1:
			badgePath = "i/g1.p";
			break;
		case 2:
			badgePath = "i/g2.p";
			break;
		case 3:
			badgePath = "i/g3.p";
			break;
		case 4:
			badgePath = "i/g4.p";
			break;
		default:
			badgePath = "i/g4.p";
			break;
		}

		Bitmap badgeBitmap = BitmapFactory.decodeStream(ResourceUtils.openResourceStream(this, badgePath));
		ImageView gameInfo = new ImageView(this);
		gameInfo.setBackgroundDrawable(new BitmapDrawable(badgeBitmap));
		RelativeLayout.LayoutParams gameMarkParams = new RelativeLayout.LayoutParams(280, 100);
		gameMarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		gameMarkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		gameMarkParams.setMargins(30, 40, 0, 0);
		rootLayout.addView(gameInfo, gameMarkParams);

		// The start views sit at a bottom margin of 200 scaled units and the other entry's at 85,
		// so start appears above; both views of a pair share a size and place.
		startGameButton = new ImageView(this);
		startGameButton.setScaleType(ScaleType.FIT_END);
		startGameButton.setImageBitmap(ResourceUtils.loadBitmap(this, "o/new_startgame.p"));
		RelativeLayout.LayoutParams startGameButtonParams = new RelativeLayout.LayoutParams((int) (493.0F * scaleX),
				(int) (120.0F * scaleY));
		startGameButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		startGameButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The start button is set 5 scaled units in from the right edge; its shadow and the other
		// entry's views use 0.
		startGameButtonParams.setMargins(0, 0, (int) (5.0F * scaleX), (int) (200.0F * scaleY));
		rootLayout.addView(startGameButton, startGameButtonParams);

		startGameShadow = new ImageView(this);
		startGameShadow.setScaleType(ScaleType.FIT_END);
		startGameShadow.setImageBitmap(ResourceUtils.loadBitmap(this, "o/new_startgame_shadow.p"));
		RelativeLayout.LayoutParams startGameShadowParams = new RelativeLayout.LayoutParams((int) (493.0F * scaleX),
				(int) (120.0F * scaleY));
		startGameShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		startGameShadowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		startGameShadowParams.setMargins(0, 0, (int) (0.0F * scaleX), (int) (200.0F * scaleY));
		rootLayout.addView(startGameShadow, startGameShadowParams);

		moreGameShadow = new ImageView(this);
		moreGameShadow.setScaleType(ScaleType.FIT_END);
		moreGameShadow.setImageBitmap(ResourceUtils.loadBitmap(this, "o/new_moregame_shadow.p"));
		RelativeLayout.LayoutParams moreGameShadowParams = new RelativeLayout.LayoutParams((int) (493.0F * scaleX),
				(int) (120.0F * scaleY));
		moreGameShadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		moreGameShadowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		moreGameShadowParams.setMargins(0, 0, (int) (0.0F * scaleX), (int) (85.0F * scaleY));
		rootLayout.addView(moreGameShadow, moreGameShadowParams);

		moreGameButton = new ImageView(this);
		moreGameButton.setScaleType(ScaleType.FIT_END);
		moreGameButton.setImageBitmap(ResourceUtils.loadBitmap(this, "o/new_moregame.p"));
		RelativeLayout.LayoutParams moreGameButtonParams = new RelativeLayout.LayoutParams((int) (493.0F * scaleX),
				(int) (120.0F * scaleY));
		moreGameButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		moreGameButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		moreGameButtonParams.setMargins(0, 0, (int) (0.0F * scaleX), (int) (85.0F * scaleY));
		rootLayout.addView(moreGameButton, moreGameButtonParams);

		// Same visibility as entry 1 in handleKeyEvent, matching selectedButton's starting value.
		moreGameShadow.setVisibility(View.GONE);
		startGameShadow.setVisibility(View.VISIBLE);
		startGameButton.setVisibility(View.GONE);
		moreGameButton.setVisibility(View.VISIBLE);
		resourcesReady = true;
		// Each of the four views gets its own listener holding this activity; a click can reach
		// only the view visible at that moment.
		startGameShadow.setOnClickListener(new BackToMainClickListener(this));
		startGameButton.setOnClickListener(new ReturnToMainClickListener(this));
		moreGameShadow.setOnClickListener(new MoreGamesClickListener(this));
		moreGameButton.setOnClickListener(new DownloadClickListener(this));
	}

	/**
	 * Shows one more background per call and reports whether the sequence is over. The stage
	 * checks run in order, but the counter rises only at the end, so one call shows one image.
	 * Example: at stage 2 with 2.p present, the call shows it, sets stage 3 and returns false;
	 * after 4.p the stage is 5 and the next call returns true. A missing image returns true at
	 * once without advancing.
	 */
	final boolean loadBackground() {
		InputStream stream;
		Bitmap tmpImg;

		if (resourceStage > 4)
			return true;
		if (resourceStage == 2) {
			stream = ResourceUtils.openResourceStream(this, "2.p");
			if (stream == null)
				return true;
			tmpImg = BitmapFactory.decodeStream(stream);
			rootLayout.setBackgroundDrawable(new BitmapDrawable(tmpImg));
		}

		if (resourceStage == 3) {
			stream = ResourceUtils.openResourceStream(this, "3.p");
			if (stream == null)
				return true;
			tmpImg = BitmapFactory.decodeStream(stream);
			rootLayout.setBackgroundDrawable(new BitmapDrawable(tmpImg));
		}

		if (resourceStage == 4) {
			stream = ResourceUtils.openResourceStream(this, "4.p");
			if (stream == null)
				return true;
			tmpImg = BitmapFactory.decodeStream(stream);
			rootLayout.setBackgroundDrawable(new BitmapDrawable(tmpImg));
		}

		++resourceStage;
		return false;
	}

	/**
	 * Records the start time, then either builds the menu now or starts the spinner and hands the
	 * check to UpgradeChecker, whose answer arrives through handler.
	 */
	final void startResourceUpdate() {
		LogUtils.logInfo(logTag, "---Upgrade Resource---");
		this.startTime = System.currentTimeMillis();
		if (isUpdateDisabled()) {
			LogUtils.logInfo(logTag, "Update disabled");
			buildMenu();
		} else {
			LogUtils.logInfo(logTag, "Update enabled");
			loadingView.startSpinning();
			UpgradeChecker upgradeChecker = new UpgradeChecker();
			upgradeChecker.check(getPackageName(), AppConfig.packageVary, handler);
		}
	}

	/**
	 * Only the presence of the flag file in the external storage root matters; it turns off both
	 * update paths.
	 */
	private boolean isUpdateDisabled() {
		File flagFile = new File(Environment.getExternalStorageDirectory() + "/" + "ptsdkdisableupdate");
		return flagFile.exists();
	}

	final void showDownloadFailed() {
		Toast.makeText(this, "下载失败，检查网络后请重试！", Toast.LENGTH_LONG).show();
	}

	/**
	 * Clearing overlayView returns key handling to the menu in onKeyUp.
	 */
	void removeOverlay(View view) {
		rootLayout.removeView(view);
		overlayView = null;
	}

	/**
	 * Expects overlayView to be a DownloadProgressView; the cast throws otherwise.
	 */
	void showUpdateError(String error) {
		((DownloadProgressView) overlayView).setLargeText("下载更新失败! " + error + "! 下次游戏启动时自动重试");
		((DownloadProgressView) overlayView).setButtonInfo("进入游戏");
	}

	/**
	 * With updates off the menu is built at once; otherwise each placeholder is replaced with the
	 * loaded config values and an UpdateCheckThread reports to handler. Example: versionCode 12
	 * and ptsdkVersion 3 put version=12&sdk=3 in the query.
	 */
	private void checkApkUpdate() {
		LogUtils.logInfo(logTag, "---Check APK Update---");
		if (isUpdateDisabled()) {
			buildMenu();
		} else {
			this.loadingView.startSpinning();
			String url = "http://updates.example/resource/upgrade/<pkg_name>!<vary>/?version=<version_code>&sdk=<meta_version>";
			url = url.replace("<pkg_name>", AppConfig.packageName).replace("<vary>", AppConfig.packageVary)
					.replace("<version_code>", String.valueOf(AppConfig.versionCode))
					.replace("<meta_version>", String.valueOf(AppConfig.ptsdkVersion));
			UpdateCheckThread updateCheck = new UpdateCheckThread(this, this.handler, url);
			updateCheck.start();
		}
	}

	/**
	 * Reads downloadUrl, saveDir, apkBaseName and apkSign as they are at call time, so they must
	 * be filled first; the file is written under apkBaseName plus _tmp.
	 */
	final void startDownload() {
		updateTask = new ApkDownloadTask(downloadUrl, saveDir, apkBaseName + "_tmp", apkSign, handler);
		updateTask.start();
	}

	/**
	 * The spinner is built here, before showLogo adds it; the root stays black until a background
	 * image is set.
	 */
	private RelativeLayout createRootLayout() {
		Bitmap spinnerImage = BitmapFactory.decodeStream(ResourceUtils.openResourceStream(this, "o/lo1.p"));
		Bitmap spinnerFrame = BitmapFactory.decodeStream(ResourceUtils.openResourceStream(this, "o/lo2.p"));
		loadingView = new LoadingSpinner(this, spinnerImage, spinnerFrame);
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#000000"));
		return rootLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before content is set, so these calls come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(this.createRootLayout());
		showLogo();
		GlobalData.setCurrentActivity(this);
		GlobalData.currentActivity = this;
		GlobalData.overlayView = new ActivityMonitor(this);
		computeScale();
		LogUtils.initFromStorage();
		this.grapeManager = GrapeManager.getInstance();
		// Config loads before anything that reads AppConfig, such as the update URL and
		// launchOriginalMain.
		AppConfig.loadConfig(this, "config");
		extractAssets();
		Analytics.init(this);
		this.eventManager = EventManager.getInstance();
		Bundle extras = getIntent().getExtras();
		// getInt gives 0 when the ptgame extra is absent, so only an explicit 1 reports ptgame;
		// anything else reports launcher.
		if ((extras != null) && (extras.getInt("ptgame") == 1)) {
			Analytics.reportLaunch(this, "ptgame", this.eventManager.getGameType());
		} else {
			Analytics.reportLaunch(this, "launcher", this.eventManager.getGameType());
		}
		// The handler must exist before checkApkUpdate, because the check thread posts to it.
		handler = new MainMessageHandler(this);
		// prefer external storage for the upgrade package, fall back to internal storage
		if (StorageUtils.getAvailableExternalSize() > this.downloadSize + 20000000L) {
			saveDir = Environment.getExternalStorageDirectory() + "/ptgame/upgrade/";
		} else if (StorageUtils.getAvailableDataSize() > this.downloadSize + 20000000L) {
			saveDir = this.getFilesDir().getParent() + "/";
		}
		checkApkUpdate();
		// AutoLoadTask runs 15 seconds after creation, whatever the update check is doing by then.
		this.handler.postDelayed(new AutoLoadTask(this), 15000L);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// while an overlay shows, the menu takes only back (to leave): the other keys are the overlay's
		if (resourcesReady && (overlayView == null || keyCode == KeyEvent.KEYCODE_BACK))
			this.handleKeyEvent(keyCode);
		// Keys reach the overlay after the menu handler, so Back both finishes the activity and
		// reaches the overlay. Every key-up is consumed.
		if (overlayView != null) {
			overlayView.dispatchKeyEvent(event);
		} else if (exitOnTouch) {
			launchOriginalMain();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// EventManager is paused here and resumed with a new EventListener on each resume.
		this.eventManager.pause(2990);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.eventManager.resume(new EventListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a touch-down acts; every touch event is consumed either way.
		if (exitOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
			this.launchOriginalMain();
		}
		return true;
	}
}
