/*
 * Runs the app's single screen. onCreate makes the storage folders, four progress panels, a wake
 * lock, the three tabs, a call-state listener, a licence check and the billing setup. The tab
 * fragments then store their widgets in this activity's fields. Recording, playback and rendering
 * each begin with stopAll(), set a pendingAction and run the audio work on its own thread, whose
 * callbacks mostly reach the UI through runOnUiThread. The recorder writes raw_recording.wav, and
 * keepRecording renames it to current_recording.wav, which is the source for playing, mailing and
 * saving. Effects listed after the premium separator need the purchase flag.
 */
package com.torvonix.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.licensing.LicenseChecker;
import com.google.ads.InterstitialAd;
import com.torvonix.AdThread;
import com.torvonix.AudioUtils;
import com.torvonix.CarrierWave;
import com.torvonix.ConversionListener;
import com.torvonix.CustomProgressDialog;
import com.torvonix.FileItem;
import com.torvonix.FileItemActionListener;
import com.torvonix.FileItemAdapter;
import com.torvonix.FileItemViewHolder;
import com.torvonix.FilterPlayer;
import com.torvonix.HelpAdapter;
import com.torvonix.HelpItem;
import com.torvonix.Logger;
import com.torvonix.ProgressListener;
import com.torvonix.ShowDialogRunnable;
import com.torvonix.SoundController;
import com.torvonix.ToggleListener;
import com.torvonix.WavRecorder;
import com.torvonix.billing.BillingHelper;
import com.torvonix.billing.Inventory;
import com.torvonix.billing.Purchase;
import com.torvonix.filters.Echo;
import com.torvonix.filters.NoiseGate;
import com.torvonix.filters.RingModulator;
import com.torvonix.filters.Vocoder;
import com.torvonix.filters.Whisper;
import com.torvonix.voice_changer_chipmunk.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The app's one screen: the Main, Favorites and Help tabs, the recorder, the effect player, the
 * favorites' actions, billing, licensing and ads.
 */
public class MainActivity extends Activity implements FileItemActionListener, ProgressListener,
		 ToggleListener, ActionBar.TabListener {
	/**
	 * One SKU is used both to launch the purchase flow and to check a returned purchase in
	 * verifyPurchase.
	 */
	static final String PREMIUM_SKU = "uvc_premium_effects";
	/** Mail attachments are named voice-mail-<millis>.ogg; this finds them. */
	static final Pattern ATTACHMENT = Pattern.compile("^voice-mail-\\d+");
	/**
	 * Compared in megabytes with getAvailableStorageMb in doRecord: below 5 the recording is
	 * refused; from 5 up to 49 it goes ahead after a warning.
	 */
	static final long CRITICAL_FREE_MB = 5;
	static final long WARNING_FREE_MB = 50;
	/** The effect array's entries from this one on are premium. */
	static final String PREMIUM_SEPARATOR = "-- Premium voices --";

	/**
	 * Static so it outlives this call; doPlay stores the rejected non-effect entry here just
	 * before posting the warning runnable.
	 */
	static String pickEffectName;

	/**
	 * Built by MainFragment by joining the external_credits strings, and appended to the brief
	 * help text.
	 */
	String extraCredits;
	Spinner effectSpinner;
	SeekBar gainSeekBar;
	TextView volumeText;
	TextView timeText;
	ImageView logoImage;
	/**
	 * Switches between the record and stop listeners: doRecord sets a StopButtonClickListener and
	 * stopAll puts onRecordClick back.
	 */
	ImageButton recordButton;
	ImageButton playButton;
	ImageButton helpButton;
	ImageButton mailButton;
	ImageButton saveButton;
	/** The volume bar's value, the recorder's sample scale. */
	int recordVolume;
	/**
	 * Created once per activity and reused, so stopAll can restore the exact record listener the
	 * Main tab first attached.
	 */
	final View.OnClickListener onRecordClick = new RecordClickListener(this);
	final View.OnClickListener onPlayClick = new PlayClickListener(this);
	final View.OnClickListener onMailClick = new MailClickListener(this);

	/**
	 * Non-null from doRecord until onRecordingFinished; stopAll only asks it to stop and does not
	 * clear it.
	 */
	WavRecorder recorder;
	/**
	 * Set by doPlay just before the player starts, so a stopAll during playback can halt it;
	 * stopAll then clears it.
	 */
	FilterPlayer player;
	ListView fileList;
	/**
	 * Null until the Favorites tab has built its view; populateFileList returns early while it is
	 * null.
	 */
	ArrayList<FileItem> favoriteItems;
	FileItemAdapter fileAdapter;
	ListView helpListView;
	ArrayList<HelpItem> helpItems;
	HelpAdapter helpAdapter;

	String appDir;
	String ringtoneDir;
	String notificationDir;
	String currentRecordingPath;
	/**
	 * Combined with appDir once in onCreate, so changing this field later does not move
	 * currentRecordingPath.
	 */
	String currentRecordingName = "current_recording.wav";
	String rawRecordingName = "raw_recording.wav";

	/** Run once by the next progress update, which then takes the wake lock. */
	Runnable pendingAction;
	int lastProgressMax;
	String lastTitle = "  ";
	String lastMessage = " ";
	/**
	 * Read by prepareDialog; the horizontal style keeps the panel's bar determinate.
	 */
	int progressStyle = ProgressDialog.STYLE_HORIZONTAL;
	/**
	 * All four are built in onCreate, and only recordingPanel gets the noise checkbox.
	 */
	CustomProgressDialog recordingPanel;
	CustomProgressDialog playbackPanel;
	CustomProgressDialog renderPanel;
	CustomProgressDialog otherPanel;
	/** The panel in use: one of the four dialogs. */
	CustomProgressDialog panel;
	/**
	 * Set from the recording panel's checkbox through onValueChanged; doPlay then adds a NoiseGate
	 * of 0.02 ahead of the effect.
	 */
	boolean cleanNoise;
	/** True once the premium effects are unlocked by a verified purchase. */
	boolean cleanNoiseDisabled;

	BillingHelper billingHelper;
	/**
	 * Must be true before startPurchase launches a purchase flow; otherwise an error dialog is
	 * shown.
	 */
	boolean billingReady;
	final Inventory inventoryListener = new InventoryQueryListener(this);
	InterstitialAd interstitialAd;
	AdThread adThread;
	boolean adsEnabled;
	/**
	 * Lets showAds start an ad thread without resuming it while the activity is in the background;
	 * onResume resumes it later.
	 */
	boolean paused;
	/**
	 * A partial lock keeps the CPU running with the screen off. acquireWakeLock and stopAll each
	 * check isHeld, because a counted lock acquired twice would need two releases.
	 */
	PowerManager.WakeLock wakeLock;
	PhoneStateListener callStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Every path is built from the external storage root, and the folders are created before
		// anything is recorded or copied into them.
		String root = Environment.getExternalStorageDirectory().getPath();
		appDir = root + "/VoiceChanger/";
		ringtoneDir = root + "/media/audio/ringtones/";
		notificationDir = root + "/media/audio/notifications/";
		// mkdirs returns false for folders that already exist, and that result is ignored, so
		// repeated launches are harmless.
		for (String dir : new String[] { appDir, ringtoneDir, notificationDir }) new File(dir).mkdirs();
		currentRecordingPath = appDir + currentRecordingName;
		AudioUtils.setScale(getResources().getDisplayMetrics().density);
		WavRecorder.findViableConfigs();
		SoundController.init(this);
		// A static hook, so every favorites row view reports its actions to this activity's
		// onItemSelected.
		FileItemViewHolder.listener = this;
		recordingPanel = new CustomProgressDialog(this, true);
		playbackPanel = new CustomProgressDialog(this, false);
		renderPanel = new CustomProgressDialog(this, false);
		otherPanel = new CustomProgressDialog(this, false);
		PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but only held while work runs: acquireWakeLock takes it and stopAll
		// releases it.
		wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voicechanger:work");

		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(bar, "Main", MainFragment.class);
		addTab(bar, "Favorites", FavoritesFragment.class);
		addTab(bar, "Help", HelpFragment.class);

		// Stored in a field so onDestroy can unregister the same listener with LISTEN_NONE.
		callStateListener = new CallStateListener(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		new LicenseChecker(this).checkAccess(new LicenseCallback(this, this));
		billingHelper = new BillingHelper();
		// Setup runs asynchronously; billingReady stays false until BillingSetupListener reports
		// back.
		billingHelper.startSetup(new BillingSetupListener(this));
	}

	private void addTab(ActionBar bar, String tag, Class fragmentClass) {
		// The tag holds a TabInfo whose fragment field starts null; onTabSelected fills it the
		// first time the tab is shown.
		bar.addTab(bar.newTab().setText(tag).setTag(new TabInfo(tag, fragmentClass, null))
				.setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		TabInfo info = (TabInfo) tab.getTag();
		// The first selection creates and adds the fragment under its tag. Later selections
		// reattach the same instance, which rebuilds its view and reruns onCreateView.
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(this,
					info.fragmentClass.getName(), info.arguments);
			ft.add(R.id.tab_content, info.fragment, info.tag);
		} else {
			ft.attach(info.fragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Detach keeps the fragment object in TabInfo but destroys its view, so the activity
		// fields it set keep pointing at the old widgets.
		ft.detach(((TabInfo) tab.getTag()).fragment);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (adThread != null) adThread.resumeAds();
	}

	@Override
	protected void onPause() {
		// The flag is set before the ads pause, so a showAds call during pause does not resume
		// them.
		paused = true;
		if (adThread != null) adThread.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Runs first so a recording or playback thread is told to stop and the wake lock is
		// released before the activity goes away.
		stopAll();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		// Only present if ads were enabled; quit(true) ends the ad thread for good, unlike
		// pause().
		if (adThread != null) adThread.quit(true);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key never finishes the activity directly; the confirm dialog's OK listener
		// decides that.
		createConfirmDialog(this, "Do you want to exit?", new FinishAppClickListener(this),
				new CancelExitDialogListener(this), "Exit").show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, MyPreferencesActivity.class));
		return true;
	}

	// ----- recording -----

	void doRecord() {
		// Stops any playback or earlier recording and closes its panel before a new take starts.
		stopAll();
		String state = Environment.getExternalStorageState();
		// Anything other than MEDIA_MOUNTED, including read-only storage, stops the recording and
		// reports the state string.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			runOnUiThread(new SdCardErrorRunnable(this, state));
			return;
		}
		long freeMb = AudioUtils.getAvailableStorageMb();
		// Example: 3 MB free is below 5, so a dialog shows and no recorder is made; 30 MB shows a
		// warning and recording continues.
		if (freeMb < CRITICAL_FREE_MB) {
			runOnUiThread(new LowSpaceDialogRunnable(this, freeMb));
			return;
		}
		if (freeMb < WARNING_FREE_MB) runOnUiThread(new FreeSpaceWarningRunnable(this, freeMb));
		// Defaults to "auto" when the preference has never been set, and is passed to WavRecorder
		// as its format.
		String format = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(MyPreferencesActivity.RECORDING_FORMAT, "auto");
		// The recorder writes to the raw file, not the current recording, so the previous take
		// stays usable until keepRecording renames the new one over it.
		recorder = new WavRecorder(appDir + rawRecordingName, rawRecordingName, null, format);
		// The volume bar's value becomes the recorder's sample scale.
		recorder.setSampleScale(recordVolume);
		recorder.setErrorListener(new MainMessageCallback(this));
		recorder.setProgressListener(this);
		recorder.setFinishListener(new RecordingCallback(this, recorder));
		// This action is stored, not run; the first progress update from the recorder triggers it.
		setPendingAction(this, new ShowControlsRunnable(this, true, this, R.drawable.record_icon, false, true));
		// From here until stopAll restores onRecordClick, the record button acts as stop.
		recordButton.setOnClickListener(new StopButtonClickListener(this));
		recorder.setRecording(true);
		recorder.start();
	}

	/** Called on the recorder's thread when its file is complete. */
	void onRecordingFinished() {
		// Cleared before the follow-up runnable, so a later stopAll no longer sends a stop request
		// to the finished recorder.
		recorder = null;
		new PostStopAllRunnable(this).run();
	}

	/** Makes the finished take the current recording and shows its length. */
	static void keepRecording(MainActivity activity) {
		// Runs on the thread KeepRecordingThread starts; only the label update is posted back to
		// the UI thread.
		renameFile(activity.appDir + activity.rawRecordingName, activity.currentRecordingPath);
		activity.runOnUiThread(new UpdateDurationLabelRunnable(activity));
	}

	boolean hasRecording() {
		// A standard WAV header is 44 bytes, so a file of exactly 44 bytes (a header with no
		// samples) or a missing file (length 0) counts as no recording.
		return new File(currentRecordingPath).length() > 44;
	}

	void showRecordingRequired() {
		runOnUiThread(new AlertRunnable(this, "Please record your voice first."));
	}

	/** Shows the current recording's length. */
	void updateDurationLabel() {
		// timeText is null until the Main tab's view is built, and then the label is skipped.
		if (timeText == null) return;
		int tenths = 0;
		if (hasRecording()) {
			try {
				RandomAccessFile file = new RandomAccessFile(currentRecordingPath, "r");
				byte[] header = new byte[44];
				file.readFully(header);
				file.close();
				// Offset 40 is the data chunk size and offset 28 is the byte rate of a standard
				// WAV header. Example: 441000 data bytes at 88200 bytes per second gives 50
				// tenths, shown as 0:05.
				tenths = (int) (AudioUtils.readLittleEndianInt(header, 40) * 10L
						/ AudioUtils.readLittleEndianInt(header, 28));
			} catch (IOException e) {
				// A read failure is logged and the label falls back to 0:00.
				Logger.logError(e.getMessage());
			}
		}
		timeText.setText(formatDuration(tenths));
	}

	/** Tenths of a second as m:ss. */
	static String formatDuration(int tenths) {
		int seconds = tenths / 10;
		// Drops the tenths and pads seconds to two digits. Example: 754 tenths is 75 seconds,
		// giving "1:15"; minutes are not capped, so 6000 tenths gives "10:00".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onProgress(int progressValue, int maxProgressValue) {
		// Uses the recorder's maximum, with fixed Recording / Speak now labels.
		runOnUiThread(new ProgressDialogUpdater(this, maxProgressValue, "Recording", "Speak now"));
		runOnUiThread(new AnimatedTextUpdater(this, formatDuration(progressValue)));
		runOnUiThread(new Runnable() {
			public void run() {
				// Reads the parameter inside the inner class, which Java allows because the
				// parameter is never reassigned.
				resetProgress(MainActivity.this, progressValue);
			}
		});
	}

	@Override
	public void onValueChanged(boolean checked) {
		cleanNoise = checked;
	}

	// ----- stopping and the panel -----

	void doStop() {
		stopAll();
	}

	/** Stops the recorder, the player and the music, and closes the panel. */
	void stopAll() {
		// Only a request; the recorder thread ends on its own and reports through its finish
		// listener.
		if (recorder != null) recorder.setStopRequested(true);
		if (player != null) player.halt();
		player = null;
		// Also stops any favorite started with SoundController.playMusic from the Favorites tab.
		SoundController.pauseMusic(null);
		// Guarded because the Main tab's view, and so recordButton, may not exist yet.
		if (recordButton != null) recordButton.setOnClickListener(onRecordClick);
		// Reset runnables run directly on the calling thread, so callers off the UI thread rely on
		// what those runnables do.
		if (panel == recordingPanel) new RecordingPanelResetRunnable(this).run();
		else if (panel == playbackPanel) new PlaybackPanelResetRunnable(this).run();
		else if (panel == renderPanel) new RenderPanelResetRunnable(this).run();
		else if (panel == otherPanel) new OtherPanelResetRunnable(this).run();
		panel = null;
		// Drops any action that was still waiting for a first progress update, so a stopped job
		// cannot open its panel afterwards.
		clearPendingAction(this, null);
		if (wakeLock.isHeld()) wakeLock.release();
	}

	void togglePause() {
		FilterPlayer p = player;
		// Read into a local once, so a stopAll that clears player between the checks cannot cause
		// a null call here.
		if (p == null) return;
		if (p.isPaused()) p.unpause();
		else p.pause();
	}

	/** Picks the panel for a mode: 6 recording, 5 playback, 1 rendering, any other otherPanel. */
	void selectPanel(int mode) {
		// Example: mode 6 gives recordingPanel, 5 playbackPanel, 1 renderPanel, and any other
		// value (0, 2, 3 or negatives) gives otherPanel.
		panel = mode == 6 ? recordingPanel : mode == 5 ? playbackPanel : mode == 1 ? renderPanel : otherPanel;
	}

	static void prepareDialog(MainActivity activity) {
		// Assumes panel was set by selectPanel; with panel null this line throws.
		activity.panel.setProgressStyle(activity.progressStyle);
		resetProgress(activity, 0);
		// Shown only once, so repeated progress updates do not call show() again on a visible
		// panel.
		if (!activity.panel.isShowing()) activity.panel.show();
	}

	static void resetProgress(MainActivity activity, int progress) {
		// A progress update arriving after stopAll has cleared panel is ignored instead of
		// failing.
		if (activity.panel != null) activity.panel.setProgress(progress);
	}

	CustomProgressDialog getShowingDialog() {
		// Null both when nothing is selected and when the selected panel is hidden or dismissed.
		return panel != null && panel.isShowing() ? panel : null;
	}

	static void setPendingAction(MainActivity activity, Runnable action) {
		activity.pendingAction = action;
	}

	static void clearPendingAction(MainActivity activity, Runnable action) {
		// Passing null, as stopAll does, empties the slot.
		setPendingAction(activity, action);
	}

	void acquireWakeLock() {
		if (!wakeLock.isHeld()) wakeLock.acquire();
	}

	// ----- effects and playback -----

	void populateEffectList() {
		// Saved before the adapter is replaced so the choice survives; position 0 (and -1 for
		// nothing selected) is not restored.
		int selected = effectSpinner.getSelectedItemPosition();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.voice_effects));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		effectSpinner.setAdapter(adapter);
		// The position is restored without checking it against the new list, so a shorter effects
		// array would need a bounds check here.
		if (selected > 0) effectSpinner.setSelection(selected);
	}

	/** The chosen effect's name. */
	static String getSelectedEffect(MainActivity activity) {
		return (String) activity.effectSpinner.getSelectedItem();
	}

	boolean isRealEffect(String name) {
		// The separator is a spinner entry but not an effect, so picking it, or having nothing
		// selected (null), is rejected.
		return name != null && !name.equals(PREMIUM_SEPARATOR);
	}

	boolean isEffectAllowed() {
		String[] effects = getResources().getStringArray(R.array.voice_effects);
		int premiumFrom = Arrays.asList(effects).indexOf(PREMIUM_SEPARATOR);
		// Example: with entries Chipmunk, Deep, separator, Robot, premiumFrom is 2; Deep (1) is
		// allowed and Robot (3) needs the flag. Without a separator in the array, indexOf gives -1
		// and only the flag allows anything.
		return cleanNoiseDisabled || effectSpinner.getSelectedItemPosition() < premiumFrom;
	}

	/**
	 * Plays sourcePath with the chosen effect, or renders it when name is given: to outputPath, or
	 * else to appDir + name + ".wav". onDone runs on the UI thread when the player has finished.
	 */
	void doPlay(String name, String sourcePath, Runnable onDone, String outputPath) {
		String effect = getSelectedEffect(this);
		// Checks come in order: the chosen entry must be a real effect, then it must be allowed,
		// and only then is the current job stopped.
		if (!isRealEffect(effect)) {
			pickEffectName = effect;
			runOnUiThread(new PickEffectWarningRunnable(this));
			return;
		}
		if (!isEffectAllowed()) {
			// A locked premium effect opens the purchase flow instead of playing; nothing is
			// stopped or started.
			startPurchase();
			return;
		}
		stopAll();
		// Sample rate from AudioUtils; the remaining arguments are fixed for every effect.
		FilterPlayer p = new FilterPlayer(sourcePath, AudioUtils.getSampleRate(), false, 1);
		// The noise gate is added before the effect settings, so every effect gets it when the
		// checkbox was ticked.
		if (cleanNoise) p.addPreFilter(new NoiseGate(0.02f));
		// Names are matched exactly against the array strings. A name not listed here plays with
		// only the optional noise gate, and renaming an array entry silently drops its effect.
		if (effect.equals("Chipmunk")) {
			p.setSpeed(1.5f);
			// Chipmunk pairs speed 1.5 with a 3:2 resample and Deep pairs 0.667 with 2:3, so the
			// two are mirror settings.
			p.setResampleRatio(3, 2);
		} else if (effect.equals("Deep")) {
			p.setSpeed(0.667f);
			p.setResampleRatio(2, 3);
		} else if (effect.equals("Fast")) {
			p.setSpeed(0.6f);
		} else if (effect.equals("Slow")) {
			p.setSpeed(1.6f);
		} else if (effect.equals("Reverse")) {
			p.setReverse(true);
		} else if (effect.equals("Echo")) {
			p.addPostFilter(new Echo(2756, 0.5f));
		} else if (effect.equals("Robot")) {
			try {
				// A 64 KB buffer over the carrier asset feeds the vocoder's filter bank.
				p.setFilterBank(new CarrierWave(new BufferedInputStream(getAssets().open("carrier.wav"), 65536)));
				p.addFilter(new Vocoder(8));
			} catch (IOException e) {
				// If the carrier asset cannot be opened, the error is logged and the player still
				// starts without the vocoder.
				Logger.logError(e.getMessage());
			}
		} else if (effect.equals("Whisper")) {
			p.addFilter(new Whisper());
		} else if (effect.equals("Alien")) {
			p.addPreFilter(new RingModulator(300, AudioUtils.getSampleRate()));
		}
		p.setProgressListener(playerListener);
		// The effect name is the panel's main label; the sub-label is the output name, or Playing
		// when nothing is rendered.
		p.setLabels(effect, name == null ? "Playing" : name);
		// A null name means play to the speaker; any name means render to a file, and then onDone
		// runs through ReleaseOnStopListener.
		if (name == null) {
			p.setStopListener(new PlayerCompletionCallback(this, p, onDone));
			setPendingAction(this, new ShowControlsRunnable(this, false, this, R.drawable.play_icon_xml, true, true));
		} else {
			// Example: name "Chipmunk" with no outputPath writes appDir/Chipmunk.wav; doMailEffect
			// passes its own .ogg path instead.
			p.setOutputFile(outputPath != null ? outputPath : appDir + name + ".wav");
			p.setStopListener(new ReleaseOnStopListener(this, p, onDone));
			setPendingAction(this, new ShowPanelRunnable(this,
					outputPath != null ? new DeleteOggFileRunnable(this, outputPath) : null, false));
		}
		// Stored before start() so a stop pressed right away can reach it through stopAll.
		player = p;
		p.start();
	}

	/** Told of a player's progress (elapsed and total, in tenths of a second) and end. */
	final ConversionListener playerListener = new ConversionListener() {
		@Override
		public void onProgress(String label, String subLabel, int elapsed, int total) {
			// Runs on the player's thread. The panel's maximum is set from total before the
			// progress is set from elapsed, both on the UI thread.
			runOnUiThread(new ProgressDialogUpdater(MainActivity.this, total, label, subLabel));
			runOnUiThread(new Runnable() {
				public void run() {
					resetProgress(MainActivity.this, elapsed);
				}
			});
		}

		@Override
		public void onFinished() {
			// Called on the player's thread and run there directly, like onRecordingFinished.
			new PostStopAllRunnable(MainActivity.this).run();
		}
	};

	void doSave() {
		// Without a recording this only shows the alert; the save itself is done by
		// SaveFavoriteRunnable on the UI thread.
		if (!hasRecording()) showRecordingRequired();
		else runOnUiThread(new SaveFavoriteRunnable(this));
	}

	/** Renders path with the chosen effect to a new Ogg attachment, then mails it. */
	void doMailEffect(String path) {
		if (!hasRecording()) {
			showRecordingRequired();
			return;
		}
		// Earlier attachments matching ATTACHMENT are deleted first, so at most one mail file is
		// left after each render. listFiles returns null when appDir cannot be read.
		File[] old = new File(appDir).listFiles(new OggMatchFilter(this, ATTACHMENT));
		if (old != null) for (File file : old) deleteAudioFile(file.getPath());
		// The millisecond stamp makes each attachment name new, for example voice-mail-123.ogg.
		String attachment = appDir + "voice-mail-" + System.currentTimeMillis() + ".ogg";
		// The effect name doubles as the render name, and the explicit path overrides the default
		// appDir + name + ".wav".
		doPlay(getSelectedEffect(this), path, new FileActionRunnable(this, attachment), attachment);
	}

	/** Sends the file at path with the app the user picks, if the file is there. */
	static void runFileAction(MainActivity activity, String path) {
		File file = new File(path);
		// If the render failed or was stopped before writing the file, nothing is sent.
		if (!file.exists()) return;
		Intent send = new Intent(Intent.ACTION_SEND);
		// Only WAV files get audio/wav; everything else, including favorites, is sent as
		// audio/ogg.
		send.setType(AudioUtils.isWavFile(path) ? "audio/wav" : "audio/ogg");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(Intent.createChooser(send, "Send voice"));
	}

	static void onSaveComplete(MainActivity activity) {
		refreshFileList(activity);
	}

	// ----- favorites -----

	static void refreshFileList(MainActivity activity) {
		activity.populateFileList();
	}

	/** Lists the favorites in appDir: not the recordings, nor mail attachments. */
	void populateFileList() {
		// Safe to call before the Favorites tab exists; it does nothing until favoriteItems is
		// built.
		if (favoriteItems == null) return;
		favoriteItems.clear();
		// list returns null when appDir is missing or unreadable, which leaves an empty list.
		String[] names = new File(appDir).list(new UnmatchedAudioFilter(this, ATTACHMENT));
		if (names != null) {
			// Plain String order is case-sensitive, so "Zed.wav" sorts before "apple.wav".
			Arrays.sort(names);
			for (String name : names) {
				FileItem item = new FileItem(AudioUtils.stripExtension(name));
				item.label = name;
				// A favorite counts as a ringtone when a file with the same name exists in
				// ringtoneDir; nothing else is checked.
				item.isRingtone = new File(ringtoneDir + name).exists();
				favoriteItems.add(item);
			}
		}
		fileAdapter.notifyDataSetChanged();
	}

	void onFileItemClick(int position) {
		FileItem item = favoriteItems.get(position);
		// Toggling the flag and notifying the adapter lets it redraw the row expanded or
		// collapsed.
		item.expanded = !item.expanded;
		fileAdapter.notifyDataSetChanged();
	}

	/** A favorite's gallery action: 1 play, 2 rename, 3 delete, 4 ringtone, 5 mail, 6 remove ringtone. */
	@Override
	public void onItemSelected(int index, FileItem item) {
		// Any index outside 1–6 is ignored.
		switch (index) {
		case 1:
			// Playback goes straight to SoundController, without a panel or wake lock; stopAll
			// pauses it.
			SoundController.playMusic(appDir + item.label, null);
			break;
		case 2:
			runOnUiThread(new FavoriteRenameRunnable(this, item));
			break;
		case 3:
			runOnUiThread(new FavoriteDeleteRunnable(this, item));
			break;
		case 4:
			runOnUiThread(new SetRingtoneRunnable(this, item));
			break;
		case 5:
			runOnUiThread(new FileActionRunnable(this, appDir + item.label));
			break;
		case 6:
			runOnUiThread(new RingtoneRemoveRunnable(this, item));
			break;
		}
	}

	static void deleteAudioFile(String path) {
		// The boolean result is ignored, so a missing file or a failed delete goes unreported.
		new File(path).delete();
	}

	static void removeFile(String path) {
		deleteAudioFile(path);
	}

	static void renameFile(String oldPath, String newPath) {
		// The boolean result is ignored; if the rename fails, the old current recording stays in
		// place.
		new File(oldPath).renameTo(new File(newPath));
	}

	/** Keeps letters, digits, spaces, dots, dashes and underscores; an empty result is "untitled". */
	static String sanitizeFileName(String name) {
		// Java's \w here means ASCII letters, digits and underscore. Example: "My song!?" becomes
		// "My song", and "???" ends empty and becomes "untitled"; trimming happens after removal,
		// so " a! " becomes "a".
		String clean = name.replaceAll("[^\\w .-]", "").trim();
		return clean.length() == 0 ? "untitled" : clean;
	}

	static String sanitizeName(String name) {
		return sanitizeFileName(name);
	}

	/**
	 * With set, copies source to target and makes it the default ringtone or notification sound;
	 * without, deletes target and clears that default.
	 */
	void saveFiles(String source, String target, String name, boolean set, boolean ringtone,
			boolean notification) throws IOException {
		// The ringtone flag alone picks the default that is set or cleared; notification only
		// fills the IS_NOTIFICATION column.
		int type = ringtone ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION;
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String kind = ringtone ? MediaStore.Audio.AudioColumns.IS_RINGTONE : MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
		// The entry made for this name before, found by title and kind; deleted by its own uri.
		android.database.Cursor rows = getContentResolver().query(table, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.MediaColumns.TITLE + "=? AND " + kind + "=1", new String[] { name }, null);
		// Earlier rows with the same title and kind are removed first, so saving a name twice does
		// not leave duplicate media entries.
		while (rows != null && rows.moveToNext()) {
			getContentResolver().delete(Uri.withAppendedPath(table, rows.getString(0)), null, null);
		}
		if (rows != null) rows.close();
		if (!set) {
			deleteAudioFile(target);
			// Clearing passes null, so the ringtone or notification default is left unset rather
			// than put back to an earlier sound.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, null);
			return;
		}
		// The target file is written before the media row is inserted.
		copyFile(source, new FileOutputStream(target));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(target).getName());
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtone);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, notification);
		Uri uri = getContentResolver().insert(table, values);
		// The entry's own file gets the audio too, so the default sound plays.
		if (uri != null) copyFile(source, getContentResolver().openOutputStream(uri));
		// If the insert returns null, the default points at the copied file's own file URI.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri != null ? uri : Uri.fromFile(new File(target)));
	}

	private static void copyFile(String source, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(source);
		byte[] buffer = new byte[8192];
		// read returns -1 at end of stream, which ends the loop; a return of 0 would end it too.
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		// Both streams are closed here, including the content-resolver stream passed in by
		// saveFiles.
		in.close();
		out.close();
	}

	// ----- help -----

	/** Fills the help list from an array of alternating titles and contents. */
	static void loadHelpItems(MainActivity activity, int arrayId) {
		String[] entries = activity.getResources().getStringArray(arrayId);
		activity.helpItems.clear();
		// Entries are read as title, content pairs. Example: 5 entries make 2 items, and the fifth
		// entry, which has no content, is dropped.
		for (int i = 0; i + 1 < entries.length; i += 2) {
			HelpItem item = new HelpItem(entries[i]);
			item.contents = entries[i + 1];
			activity.helpItems.add(item);
		}
		activity.helpAdapter.notifyDataSetChanged();
	}

	void onHelpItemClick(int position) {
		HelpItem item = helpItems.get(position);
		item.expanded = !item.expanded;
		helpAdapter.notifyDataSetChanged();
	}

	/** The brief help, with the credits. */
	static void showBriefHelp(MainActivity activity) {
		// The credits are appended straight after the help text with nothing between them.
		createAlertDialog(activity, activity.getStringRes(R.string.brief_help_text) + activity.extraCredits,
				new DismissDialogClickListener(activity), "Help", R.drawable.help_icon).show();
	}

	// ----- billing, licence and ads -----

	static void setCleanNoiseDisabled(MainActivity activity, boolean locked) {
		// The argument is inverted: enablePremiumEffects passes false, which sets the field to
		// true, and isEffectAllowed reads true as unlocked.
		activity.cleanNoiseDisabled = !locked;
	}

	static boolean verifyPurchase(Purchase purchase) {
		// Only checks the SKU; any purchase object with the premium SKU passes.
		return purchase != null && PREMIUM_SKU.equals(purchase.sku);
	}

	static void enablePremiumEffects(MainActivity activity) {
		setCleanNoiseDisabled(activity, false);
	}

	static void onPurchaseUnlocked(MainActivity activity) {
		enablePremiumEffects(activity);
	}

	void startPurchase() {
		if (billingHelper == null || !billingReady) {
			createAlertDialog(this, "In-app billing is not available.", new CancelErrorDialogListener(this),
					"Error", R.drawable.ic_dialog_alert).show();
			return;
		}
		// The empty last argument is passed to the purchase flow as it is; PurchaseListener
		// receives the result.
		billingHelper.launchPurchaseFlow(this, PREMIUM_SKU, 10001, new PurchaseListener(this), "");
	}

	void setAdsEnabled(boolean enabled) {
		adsEnabled = enabled;
		// Disabling only clears the flag; an ad thread already running keeps going.
		if (enabled) showAds();
	}

	/** Starts the ads, when they are enabled. */
	void showAds() {
		// The adThread check makes repeated calls start ads only once.
		if (!adsEnabled || adThread != null) return;
		adThread = new AdThread(this, (LinearLayout) findViewById(R.id.main_layout));
		interstitialAd = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
		// If the activity is paused, resuming is left to onResume.
		if (!paused) adThread.resumeAds();
		new DelayedAdThread(this).start();
	}

	// ----- messages and dialogs -----

	MainActivity getActivity() {
		return this;
	}

	String getStringRes(int id) {
		return getResources().getString(id);
	}

	void showMessage(String message) {
		runOnUiThread(new ShowDialogRunnable(this, message, new DismissClickListener(this)));
	}

	void showToastMessage(String message) {
		runOnUiThread(new ShowErrorToastRunnable(this, message));
	}

	static AlertDialog createAlertDialog(MainActivity activity, String message,
			DialogInterface.OnClickListener listener, String title, int iconId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener);
		// An iconId of 0 means no icon.
		if (iconId != 0) builder.setIcon(iconId);
		return builder.create();
	}

	static AlertDialog showCriticalDialog(MainActivity activity, String message,
			DialogInterface.OnClickListener listener, String title, int iconId) {
		return createAlertDialog(activity, message, listener, title, iconId);
	}

	static AlertDialog createConfirmDialog(MainActivity activity, String message,
			DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no, String title) {
		return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, yes).setNegativeButton(android.R.string.cancel, no).create();
	}

	static AlertDialog showConfirmDialog(MainActivity activity, String message,
			DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no, String title) {
		return createConfirmDialog(activity, message, yes, no, title);
	}

	static AlertDialog createInputDialog(MainActivity activity, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel, String title) {
		return createConfirmDialog(activity, message, ok, cancel, title);
	}

	static AlertDialog showInputDialog(MainActivity activity, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel, String title) {
		return createConfirmDialog(activity, message, ok, cancel, title);
	}

/**
 * Main tab. It builds the recording controls and publishes each widget to a MainActivity field
 * that other code reads.
 */
public static class MainFragment extends Fragment {

    /**
     * The cast throws ClassCastException if this fragment is hosted by any other activity.
     */
    public final MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    // creates the view of this tab
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View localView = null;

        // A null parent returns null and sets no activity field.
        if (parent != null) {
            localView = inflater.inflate(R.layout.fragment_main, parent, false);

            StringBuilder builder = new StringBuilder();

            String[] credits = getResources().getStringArray(R.array.external_credits);

            // Null entries are skipped and the rest are joined with no separator, so "A", null,
            // "B" gives "AB".
            for (String credit : credits) {
                if (credit != null) builder.append(credit);
            }

            getMainActivity().extraCredits = builder.toString();

            // These fields are what MainActivity's methods read, so they stay null, and those
            // methods skip or fail, until this view has been built once.
            getMainActivity().effectSpinner = (Spinner) localView.findViewById(R.id.voice_effects_spinner);
            getMainActivity().gainSeekBar = (SeekBar) localView.findViewById(R.id.volumeBar);
            getMainActivity().volumeText = (TextView) localView.findViewById(R.id.volumeValue);
            getMainActivity().timeText = (TextView) localView.findViewById(R.id.recordedDuration);

            SharedPreferences prefs = getMainActivity().getPreferences(ContextWrapper.MODE_PRIVATE);
            // Saved under "recordVolume" and written back in onPause(). It defaults to 1 when nothing
            // has been saved yet.
            getMainActivity().recordVolume = prefs.getInt("recordVolume", 1);

            // The listener is attached before setProgress, so it also sees the restored value when
            // that differs from the current progress.
            getMainActivity().gainSeekBar.setOnSeekBarChangeListener(new MainSeekBarListener(this));

            getMainActivity().gainSeekBar.setProgress(getMainActivity().recordVolume);

            // Must come after effectSpinner is assigned, because populateEffectList reads and
            // replaces its adapter.
            getMainActivity().populateEffectList();

            getMainActivity().logoImage = (ImageView) localView.findViewById(R.id.logo_image);

            InputStream logoStream = null;

            // The asset is optional. A failed open leaves logoStream null, and the default drawable
            // is used instead.
            try {
                logoStream = getResources().getAssets().open("app_logo.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (logoStream != null) {
                Logger.logInfo("using app logo: app_logo.png");
                getMainActivity().logoImage.setImageDrawable(new BitmapDrawable(logoStream));

                // The stream is closed only after the drawable has been built from it.
                try {
                    logoStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                Logger.logInfo("using DEFAULT app logo..");
                getMainActivity().logoImage.setImageResource(R.drawable.default_app_logo);
            }

            getMainActivity().recordButton = ((ImageButton) localView.findViewById(R.id.record));

            getMainActivity().playButton = ((ImageButton) localView.findViewById(R.id.play));
            getMainActivity().helpButton = ((ImageButton) localView.findViewById(R.id.brief_help));
            getMainActivity().mailButton = ((ImageButton) localView.findViewById(R.id.mail_effect));
            getMainActivity().saveButton = ((ImageButton) localView.findViewById(R.id.save_effect));

            // The shared onRecordClick listener is attached here, the same one stopAll puts back
            // after a recording.
            getMainActivity().recordButton.setOnClickListener(getMainActivity().onRecordClick);
            getMainActivity().playButton.setOnClickListener(getMainActivity().onPlayClick);
            getMainActivity().mailButton.setOnClickListener(getMainActivity().onMailClick);
            getMainActivity().helpButton.setOnClickListener(new BriefHelpClickListener(this));
            getMainActivity().saveButton.setOnClickListener(new SaveClickListener(this));
        }

        return localView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The callback is set before stop(true) so that it is already in place when the recorder
        // stops.
        if (getMainActivity().recorder != null) {
            // Replaces the RecordingCallback that doRecord installed, so a take cut short by
            // leaving the screen finishes through this callback instead.
            getMainActivity().recorder.setFinishListener(new MainRefreshCallback(this));
            getMainActivity().recorder.setStopRequested(true);
        }

        // stopAll requests the stop again, resets the open panel and releases the wake lock.
        getMainActivity().doStop();

        // The same key is read when the view is built. commit() writes synchronously before
        // onPause() returns.
        SharedPreferences prefs = getMainActivity().getPreferences(ContextWrapper.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("recordVolume", getMainActivity().recordVolume);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The duration label is refreshed every time onResume() runs.
        getMainActivity().updateDurationLabel();
    }
}

/**
 * Tab of favorite recordings. Its list view, items and adapter are stored on MainActivity so the
 * activity can fill and refresh them.
 */
public static class FavoritesFragment extends Fragment {

    public final MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    // creates the view of this tab
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With no parent nothing is built, and the activity fields keep their earlier values.
        if (parent == null) {
            return null;
        }
        View tabView = inflater.inflate(R.layout.fragment_favorites, parent, false);
        // On a rebuilt view these fields are overwritten with the new widgets.
        getMainActivity().fileList = (ListView) tabView.findViewById(R.id.file_list_view);
        // A fresh list is made on every build, and the adapter below is bound to this same
        // instance.
        getMainActivity().favoriteItems = new ArrayList<FileItem>();
        // populateFileList clears and refills this same list, then notifies this adapter.
        getMainActivity().fileAdapter = new FileItemAdapter(getMainActivity().getBaseContext(), R.layout.file_item_row, getMainActivity().favoriteItems);

        getMainActivity().fileList.setAdapter(getMainActivity().fileAdapter);
        getMainActivity().fileList.setClickable(true);

        // A row click goes through the listener to onFileItemClick, which toggles the row's
        // expanded flag.
        getMainActivity().fileList.setOnItemClickListener(new FavoritesItemClickListener(this));

        return tabView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The file list is refreshed first and then repopulated every time onResume() runs.
        MainActivity.refreshFileList(getMainActivity());

        getMainActivity().populateFileList();
    }
}

/**
 * Help tab. Like the favorites tab, it keeps its list view, items and adapter on MainActivity.
 */
public static class HelpFragment extends Fragment {

    public final MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    // creates the view of this tab
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // A null parent returns no view and leaves the activity fields as they were.
        if (parent == null) {
            return null;
        }
        View tabView = inflater.inflate(R.layout.fragment_help, parent, false);
        getMainActivity().helpListView = (ListView) tabView.findViewById(R.id.help_list_view);
        // Replaced on every build, just like the favorites list, so the adapter below is bound to
        // the fresh instance.
        getMainActivity().helpItems = new ArrayList<>();
        getMainActivity().helpAdapter = new HelpAdapter(getMainActivity().getBaseContext(), R.layout.help_item_row, getMainActivity().helpItems);
        getMainActivity().helpListView.setAdapter(getMainActivity().helpAdapter);
        getMainActivity().helpListView.setClickable(true);
        getMainActivity().helpListView.setOnItemClickListener(new HelpItemClickListener(this));
        // Called last, once the list, adapter and click listener are all in place.
        MainActivity.loadHelpItems(getMainActivity(), R.array.multi_help);

        return tabView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
}
