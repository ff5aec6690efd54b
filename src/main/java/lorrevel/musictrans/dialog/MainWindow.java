/*
 * Builds and runs the main shell and implements MainController for its panels. The constructor
 * stacks the track info panel, which is also the file drop target, the playback panel, the
 * toolbar, a three-column row and the tempo panel, then starts an update check. A file flows
 * through openFile, OpenFileTask and addRecent, which updates the recent list, prunes the cache
 * and analyses the audio; playback then uses the per-file AudioEngine with a Transcoder. License
 * results come in through onLicenseFault or onLicenseValid.
 */
package lorrevel.musictrans.dialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lorrevel.core.Preferences;
import lorrevel.core.swt.AsyncTask;
import lorrevel.core.swt.SwtUtils;
import lorrevel.musictrans.AudioLibrary;
import lorrevel.musictrans.Logger;
import lorrevel.musictrans.MainController;
import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.ProgressCallback;
import lorrevel.musictrans.audio.AudioEngine;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.Transcoder;
import lorrevel.musictrans.effects.ControlsPanel;
import lorrevel.musictrans.effects.EffectsPanel;
import lorrevel.musictrans.effects.PlaybackPanel;
import lorrevel.musictrans.effects.TempoPanel;
import lorrevel.musictrans.effects.ToolBar;
import lorrevel.musictrans.effects.TrackInfoPanel;
import lorrevel.musictrans.effects.TrackListPanel;
import lorrevel.musictrans.license.LicenseInfo;

public class MainWindow implements MainController {
	private static final String LOG_TAG = MainWindow.class.getSimpleName();

	/**
	 * Package-visible, like controls, dropArea and licenseFault, because helper classes in this
	 * package read them.
	 */
	Shell window;
	private AudioFile currentFile;
	private Transcoder transcoder;
	/**
	 * Created for each loaded file in addRecent and null before the first one; startPlayback,
	 * seekTo and setVolume need it.
	 */
	private AudioEngine timer;

	private ToolBar toolBar;
	PlaybackPanel controls;
	private TrackListPanel trackList;
	private ControlsPanel controlsPanel;
	private EffectsPanel effectsPanel;
	private TempoPanel tempoPanel;
	TrackInfoPanel dropArea;

	boolean licenseFault = false;
	private boolean licenseChecked = false;

	static final byte[] scratch = new byte[35];


	public MainWindow(Display display) {
		window = new Shell(display);
		window.setText("MusicTrans");

		window.setBackground(SwtUtils.parseColor("#202020"));
		window.setBackgroundMode(SWT.INHERIT_DEFAULT);

		try {
			Image icons[] = SwtUtils.loadIcons(display, "res/images/musictrans_{size}.png");
			window.setImages(icons);
		} catch (IOException e) {
			e.printStackTrace();
		}
		GridLayout mainLayout = new GridLayout(1, false);
		mainLayout.marginWidth = 24;
		mainLayout.marginHeight = mainLayout.marginWidth;
		window.setLayout(mainLayout);

		dropArea = new TrackInfoPanel(window, this);
		SwtUtils.fillHorizontal(dropArea.getControl());
		SwtUtils.setGridStyle(dropArea.getControl(), GridData.GRAB_VERTICAL);

		controls = new PlaybackPanel(window, this);
		SwtUtils.fillBoth(controls.getControl());

		toolBar = new ToolBar(window);
		SwtUtils.fillHorizontal(toolBar.getControl());

		Composite effects = new Composite(window, SWT.NONE);
		// Three equal columns filled in creation order: track list, effects panel, controls panel.
		effects.setLayout(new GridLayout(3, true));
		SwtUtils.fillHorizontal(effects);
		
		trackList = new TrackListPanel(effects, this);

		effectsPanel = new EffectsPanel(effects, this);
		GridData effectsPanelData = new GridData();
		effectsPanelData.grabExcessHorizontalSpace = true;
		effectsPanelData.horizontalAlignment = SWT.CENTER;
		effectsPanel.getControl().setLayoutData(effectsPanelData);
		
		// Receives the playback panel, so controls must already exist at this point.
		controlsPanel = new ControlsPanel(effects, this, controls);
		GridData controlsPanelData = new GridData();
		controlsPanelData.grabExcessHorizontalSpace = true;
		controlsPanelData.horizontalAlignment = SWT.END;
		controlsPanel.getControl().setLayoutData(controlsPanelData);
		
		tempoPanel = new TempoPanel(window, this);
		SwtUtils.fillHorizontal(tempoPanel.getControl());

		// Files dropped on the track info panel arrive as a FileTransfer list handled by
		// FileDropListener.
		DropTarget target = new DropTarget(dropArea.getControl(), DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
		final FileTransfer transfer = FileTransfer.getInstance();
		Transfer[] transfers = new Transfer[]{transfer};
		target.setTransfer(transfers);
		target.addDropListener(new FileDropListener(this, transfer));

		// Placed after all panels exist, because refreshViews calls each of them.
		refreshViews();

		// Runs on the AsyncTask worker, which MusicTransDesktop.main starts before building this
		// window.
		new UpdateTask(this).execute();
	}

	@Override
	public final void openFile(String fileName) {
		if (fileName == null)
			return;

		// Playback stops and currentFile is cleared before loading, so the panels show no track
		// while the file name and progress appear in the drop area.
		stopPlayback();
		currentFile = null;
		refreshViews();

		File sourceFile = new File(fileName);
		String displayName = sourceFile.getName();

		dropArea.updateInfo(displayName);
		final ProgressCallback callback = new ProgressListener(this, displayName);

		new OpenFileTask(this, fileName, callback).execute();
	}
	
	@Override
	public final void addRecent(AudioFile audioFile) {
		// A null file, such as a null read result, leaves the current file and playback untouched.
		if (audioFile == null) return;
		
		stopPlayback();
		
		try {
			List<String> recents = new ArrayList<String>();
			Preferences prefs = new Preferences("musictrans");
			JSONObject prefsData = prefs.getData();
			JSONArray recentsData = prefsData.optJSONArray("recent");
			
			for (int i=0; recentsData != null && i<recentsData.length(); i++) {
				recents.add(recentsData.getString(i));
			}

			// Removing and then inserting at 0 moves an existing entry to the front without
			// duplicating it; for example, [a, b, c] plus b gives [b, a, c]. The list is then cut
			// to seven names.
			recents.remove(audioFile.getBaseName());
			recents.add(0, audioFile.getBaseName());
			
			while (recents.size() > 7) {
				recents.remove(recents.size()-1);
			}
			
			prefsData.put("recent", new JSONArray(recents));
			prefs.save();
			
			// wipe old recent data from cache
			AudioLibrary library = AudioLibrary.getInstance();
			List<AudioFile> files = library.getAudioFiles();

			// Library entries whose base name is not in the recents are removed; setting i to -1
			// makes the next increment restart the scan at index 0 after each removal.
			for (int i=0; i<files.size(); i++) {
				AudioFile file = files.get(i);
				if (!recents.contains(file.getBaseName())) {
					library.remove(i);
					i = -1;
				}
			}
			
		} catch (Exception e) {
			// Errors in the preferences or cache step are only printed; the file below still
			// becomes current.
			e.printStackTrace();
		}
		
		currentFile = audioFile;
		timer = new AudioEngine(audioFile, 250L);
		AsyncTask analyzeTask = new AnalyzeTask(this, audioFile);
		try {
			// Analysis runs synchronously on the calling thread, not on the worker, and its
			// failures are only printed.
			analyzeTask.onPostExecute(analyzeTask.doInBackground());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void show() {
		window.pack();
		SwtUtils.centerOnScreen(window);
		window.open();
		// stopPlayback follows once the event loop returns, ending any playback at exit.
		SwtUtils.runEventLoop(window);
		stopPlayback();
	}

	@Override
	public final void startPlayback() {
		// While a transcoder is running, the play action pauses or resumes it instead of starting
		// over.
		if (transcoder!=null && transcoder.isRunning()) {
			transcoder.togglePause();
			return;
		}

		// Needs currentFile and timer from addRecent; the transcoder is built with the file's rate
		// and channel count.
		transcoder = new Transcoder(timer, 4096, currentFile.getFrequency(), currentFile.getChannels());
		transcoder.setListener(new PlaybackListener(this));
		toolBar.showPlaying();
		try {
			transcoder.start();
		} catch (IOException e) {
			e.printStackTrace();
			toolBar.showStopped();
			SwtUtils.showMessage(window, "MusicTrans", e.getMessage());
		}
	}

	@Override
	public final void stopPlayback() {
		toolBar.showStopped();
		// Stops the transcoder and resets the timer when both exist; the progress display then
		// returns to 0 before the transcoder is disposed.
		releaseTranscoder();
		setControlsProgress(0);
		if (transcoder != null) {
			transcoder.dispose();
		}
	}

	@Override
	public final AudioEngine getTimer() {
		return timer;
	}

	@Override
	public final Transcoder getTranscoder() {
		return transcoder;
	}

	@Override
	public final void seekTo(int msec) {
		timer.seekTo(msec);
	}

	@Override
	public final void setVolume(int volume) {
		timer.setVolume(volume);
	}

	@Override
	public final void setTempo(int tempo) {
		// Static call: the tempo is set on AudioEngine as a whole, not on timer.
		AudioEngine.setTempo(tempo);
	}

	@Override
	public final AudioFile getAudioFile() {
		return currentFile;
	}

	@Override
	public final boolean isLicenseFault() {
		return licenseFault;
	}

	@Override
	public final void refreshViews() {
		// One try covers all six calls, so an exception skips the panels after the failing one;
		// SWTException is swallowed silently and any other is printed.
		try {
			trackList.refresh();
			controlsPanel.refresh();
			effectsPanel.updateState();
			tempoPanel.updateState();
			dropArea.updateState();
			controls.updateEnabled();
		} catch (SWTException ignored) {
			// ignored
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getFrequency() {
		// Requires a loaded file; getChannels below has the same precondition.
		return currentFile.getFrequency();
	}

	@Override
	public final int getChannels() {
		return currentFile.getChannels();
	}

	public final void setControlsProgress(int msecs) {
		controls.seekTo(msecs);
	}
	
	@Override
	public final void releaseTranscoder() {
		// Does nothing unless both a transcoder and a timer exist; otherwise it stops decoding,
		// rewinds the timer and redraws the waveform and views.
		if (transcoder != null && timer != null) {
			transcoder.stop();
			timer.reset();
		} else {
			return;
		}

		controls.refreshWaveform();
		refreshViews();
	}

	@Override
	public final void showLicenseDialog(boolean checkAfterClosing) {
		new LicenseTask(this, checkAfterClosing).execute();
	}

	protected final void onLicenseFault(String reason, boolean checkAfterClosing) {
		Logger.log(LOG_TAG, "onLicenseFault " + reason);
		licenseFault = true;
		showLicenseMessage(reason, checkAfterClosing);
	}

	protected final void onLicenseValid(LicenseInfo licenseInfo, boolean checkAfterClosing) {
		licenseFault = false;
		// The native library receives the group id, key code and hash before the success message
		// is queued with an empty reason.
		NativeInterface.licSetCustomLicenseInfo(licenseInfo.getGroupId(), licenseInfo.getKeyCode(), licenseInfo.getHash());
		showLicenseMessage("", checkAfterClosing);
	}

	/**
	 * checkAfterClosing becomes the runnable's showResult flag. asyncExec queues the runnable on
	 * the UI thread, so these callbacks can come from another thread; licenseChecked is already
	 * true by then.
	 */
	private void showLicenseMessage(String message, boolean checkAfterClosing) {
		licenseChecked = true;
		window.getDisplay().asyncExec(new LicenseCheckRunnable(this, checkAfterClosing, message));
	}

	@Override
	public final boolean isLicenseChecked() {
		return licenseChecked;
	}

	@Override
	public final List getRecentFiles() {
		// Returns AudioFiles in stored order, most recent first; names the refreshed library
		// cannot find, or entries that fail to read, are skipped, and an absent list gives an
		// empty result.
		List<AudioFile> recentFiles = new ArrayList<AudioFile>();
		Preferences prefs = new Preferences("musictrans");
		JSONObject prefsData = prefs.getData();
		JSONArray recentsData = prefsData.optJSONArray("recent");
		
		if (recentsData == null || recentsData.length() == 0) return recentFiles;
		
		AudioLibrary library = AudioLibrary.getInstance();
		library.refresh();
		
		for (int i=0; i<recentsData.length(); i++) {
			try {
				String baseName = recentsData.getString(i);
				AudioFile recentFile = library.find(baseName);
				if (recentFile != null) {
					recentFiles.add(recentFile);
				}
			} catch (Exception ignored) {
				// ignore
			}
		}
		
		return recentFiles;
	}

	final void openLastRecent() {
		Preferences prefs = new Preferences("musictrans");
		JSONObject prefsData = prefs.getData();
		JSONArray recentsData = prefsData.optJSONArray("recent");
		if (recentsData != null && recentsData.length() != 0) {
			String recent;
			try {
				// Entry 0 is the latest file, since addRecent inserts at the front; addRecent
				// ignores a null lookup result.
				recent = recentsData.getString(0);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			AudioLibrary library = AudioLibrary.getInstance();
			library.refresh();
			addRecent(library.find(recent));
		}
	}

	final String checkForUpdate() {
		// The version and platform values are placed into the update query, and the parser's
		// result is cast to String.
		return (String) new UpdateMessageParser(this)
				.fetch("http://api.updates.example/services/checkUpdate.php?version={version}&platform={platform}"
				.replace("{version}", "7").replace("{platform}", "D"));
	}
}
