/*
 * Starts the desktop application and keeps it running until the main window closes. It creates the
 * SWT display, adjusts the theme for the host operating system, starts the background task worker
 * and shows the main window, then shuts the worker and display down. Static helpers give the user
 * data folder, the file named on the command line and audio opened through the cache library.
 */
package lorrevel.musictrans;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.eclipse.swt.widgets.Display;

import lorrevel.core.swt.AsyncTask;
import lorrevel.core.swt.FontConfig;
import lorrevel.core.swt.SwtUtils;
import lorrevel.core.swt.TaskRunner;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.AudioFileReader;
import lorrevel.musictrans.dialog.MainWindow;

public class MusicTransDesktop {
	private static final String LOG_TAG = MusicTransDesktop.class.getSimpleName();
	private static Display display;
	private static AudioLibrary library;
	private static String startupPath = null;
	
	public static void main(String[] args) {
    	// Only the first argument is kept; getStartupFile later checks that it names an existing
    	// regular file.
    	if (args.length > 0)
    		startupPath = args[0];
    	
		display = new Display();
		SwtUtils.display = display;
		
		String osname = System.getProperty("os.name").toLowerCase();
		
		if (osname.startsWith("windows")) {
			Theme.bodySize = 10;
			Theme.captionSize = 10;
			Theme.headingSize = 14;
			Theme.panelWidth = 480;
			Theme.fontName = "Trebuchet MS";
			Theme.largeTextSize = 48;
			Theme.buttonSize = 32;
			Theme.padding = 6;
			Theme.smallTextSize = 13;
			Theme.smallIconSize = 13;
			Theme.labelSize = 12;
			Theme.tinySize = 10;
			Theme.borderWidth = 2;
			Theme.marginSize = 4;
		} else if (osname.startsWith("linux")) {
			Theme.fontName = "Ubuntu";
			Theme.headingSize = 14;
			Theme.bodySize = 12;
			Theme.captionSize = 10;
			Theme.smallTextSize = 13;
			Theme.smallIconSize = 13;
			Theme.panelWidth = 480;
			Theme.labelSize = 12;
			Theme.tinySize = 10;
			Theme.borderWidth = 2;
			Theme.marginSize = 4;
		} else if (osname.startsWith("mac")) {
			Theme.fontName = "Ubuntu";
		}
		
		// Copied after the per-OS branch so the font settings pick up the adjusted theme values;
		// other systems keep the Theme defaults.
		FontConfig.fontName = Theme.fontName; 
		FontConfig.normalSize = Theme.bodySize;
		FontConfig.smallSize = Theme.captionSize;
		
		// The worker must be running before MainWindow is built, because its constructor already
		// executes an UpdateTask.
		AsyncTask.worker = new TaskRunner(display);
		AsyncTask.worker.start();

		library = AudioLibrary.getInstance();

		MainWindow mainWindow = new MainWindow(display);
		// show runs the event loop, and the cleanup below follows once it returns.
		mainWindow.show();
		
		AsyncTask.worker.shutdown();
		display.dispose();
	}
	
	public static File getUserDataDir() {
		String userHome = System.getProperty("user.home");
		File dataDir = new File(userHome, ".musictrans");

		if (!dataDir.exists())
			dataDir.mkdirs();

		return dataDir;
	}
	
	/**
	 * Needs main to have set library first. A cached entry with the same key is reloaded from its
	 * metadata; otherwise the source is decoded into the cache directory, saved and the library
	 * refreshed. A null reader result is returned as is, and any error is rethrown unchecked.
	 */
	public static AudioFile openAudioFile(String source, ProgressCallback callback) {
		try {
			String baseName = AudioLibrary.toKey(source);
			AudioFile audioFile = library.find(baseName);
			if (audioFile != null) {
				audioFile.load();
				return audioFile;
			}
			
			File cacheDir = AudioLibrary.getCacheDir();
			
			InputStream in = new FileInputStream(source);
			AudioFileReader reader = new AudioFileReader(cacheDir, baseName);
			AudioFile audio = reader.read(new File(source).getName(), in, callback);
			if (audio != null) {
				Logger.log(LOG_TAG, "Audio file: " + audio);
				audio.save();
				library.refresh();
			}
			return audio;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	public static File getStartupFile() {
		if (startupPath == null) return null;
		
		File startupFile = new File(startupPath);
		if (!startupFile.exists()) return null;
		if (!startupFile.isFile()) return null;
		
		return startupFile;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
