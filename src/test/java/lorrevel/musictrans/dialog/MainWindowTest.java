/*
 * Drives MainWindow against a local HttpServer that the JVM's HTTP proxy properties point at, so
 * every request the program makes reaches VendorService. Each test puts replies keyed by request
 * path into the shared map, builds the window with startWindow, and reads modal dialogs through
 * DialogCloser objects. Those closers must be created before the click or call that opens their
 * dialog, because their timer has to be pending when the dialog's nested event loop starts. The
 * shared requests list records every URI in arrival order, so tests can check what was sent and in
 * which order.
 */
package lorrevel.musictrans.dialog;

import static lorrevel.musictrans.dialog.DialogCloser.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import lorrevel.core.Preferences;
import lorrevel.core.ui.widgets.ImageButton;
import lorrevel.core.ui.widgets.TextButton;
import lorrevel.musictrans.AudioLibrary;
import lorrevel.musictrans.LicenseStrings;
import lorrevel.musictrans.MusicTransDesktop;
import lorrevel.musictrans.TestSupport;
import lorrevel.musictrans.dialog.widgets.RecentFileItem;

/**
 * The main window's jobs: start-up checks, opening a dropped file, recent files, the license
 * check and the key re-send, against the test's own vendor service on 127.0.0.1 (the JVM's proxy).
 */
class MainWindowTest {
	static final String MP3 = new File("src/test/resources/test.mp3").getAbsolutePath();
	/**
	 * Keyed by URI path with no query. The handler reads it while holding this map's lock.
	 */
	static final Map<String, String> replies = new HashMap<>();
	/**
	 * Whole request URIs, query included, in arrival order. The handler appends while holding the
	 * replies lock, and startWindow clears the list.
	 */
	static final List<String> requests = new ArrayList<>();
	static HttpServer server;
	/**
	 * Set by startWindow and disposed after each test.
	 */
	MainWindow window;

	/** Answers each path with the reply set for it, or with status 500. */
	static final class VendorService implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String reply;
			synchronized (replies) {
				// Through a proxy the client sends an absolute URI, so the recorded entry keeps
				// scheme and host, as the validate assertion expects.
				requests.add(exchange.getRequestURI().toString());
				// getPath drops the query. For example, "/services/validate.php?email=…" is looked
				// up as "/services/validate.php".
				reply = replies.get(exchange.getRequestURI().getPath());
			}
			byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
			// With no reply set, the status is 500 and a length of -1 tells HttpServer there is no
			// body; the write below then writes zero bytes.
			exchange.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}
	}

	@BeforeAll
	static void startVendorService() throws IOException {
		// Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new VendorService());
		server.start();
		// With these set, plain http connections go to this server whatever host their URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@AfterAll
	static void stopVendorService() {
		server.stop(0);
		// The proxy settings are removed so they do not outlive this class.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@AfterEach
	void closeWindow() {
		// dispose first runs the pending events, then disposes the shell.
		if (window != null) DialogCloser.dispose(window.window);
		// Only replies are reset here; requests is cleared by startWindow.
		replies.clear();
	}

	static void savePrefs(String json) throws IOException {
		// The program's preferences file under the user's home; its directories are created when
		// missing.
		File file = new File(System.getProperty("user.home"), ".musictrans/musictrans.json");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), json);
	}

	/** Saves the preferences, then builds the window and waits for its DEMO notice. */
	String startWindow(String prefs) throws IOException {
		savePrefs(prefs);
		// Cleared before the window is built, so index 0 is the first start-up request.
		requests.clear();
		// Scheduled before the constructor because building the window leads to the DEMO dialog;
		// await returns that dialog's label text.
		DialogCloser demo = new DialogCloser(LicenseStrings.demoTitle);
		window = new MainWindow(TestSupport.display());
		return demo.await();
	}

	String header() {
		// The first Label under the drop area holds the title shown in the header.
		return find((Composite) window.dropArea.getControl(), Label.class).get(0).getText();
	}

	/** Drops the file on the header through the listener MainWindow registered there. */
	void drop(String file) throws Exception {
		// SWT stores a control's DropTarget under this data key.
		DropTarget target = (DropTarget) window.dropArea.getControl().getData(DND.DROP_TARGET_KEY);
		// DNDEvent, the event SWT builds a DropTargetEvent from, is not public
		java.lang.reflect.Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event base = (Event) dndEvent.newInstance();
		base.widget = target;
		// This assumes DropTargetEvent has a single public constructor, the one taking a DNDEvent.
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructors()[0].newInstance(base);
		// A FileTransfer type makes data read as an array of file paths.
		event.currentDataType = FileTransfer.getInstance().getSupportedTypes()[0];
		event.data = new String[] {file};
		// The first drop listener is the one the window added, and it is called directly with no
		// native drag.
		target.getDropListeners()[0].drop(event);
		TestSupport.pumpUntil(() -> window.getAudioFile() != null, 20000);
	}

	@Test
	void startsAsDemoAfterFailedUpdateAndRefusedKeyThenOpensDroppedFilesAfterPlaying() throws Exception {
		replies.put("/services/validate.php", "{\"valid\":false,\"reason\":\"Unknown key\"}");
		// No checkUpdate reply is set, so the update check gets 500 and start-up still goes on to
		// the refused key and then the demo notice.
		assertEquals(LicenseStrings.demoMessage, startWindow("{\"userid\":\"a+b@mail.example\",\"keycode\":\"42\"}"));
		assertTrue(requests.get(0).contains("/services/checkUpdate.php?version=7"));
		assertEquals("http://api.vendor.example/services/validate.php?email=a%2Bb%40mail.example&keycode=42", requests.get(1));
		TestSupport.pumpUntil(() -> "MusicTrans DEMO".equals(header()), 5000);
		window.window.pack();
		window.window.open();

		drop(MP3);
		List<TextButton> buttons = find(window.window, TextButton.class);
		// Button 0 plays and button 1 stops.
		click(buttons.get(0));
		TestSupport.pumpUntil(() -> window.getTimer().getPosition() > 0, 5000);
		click(buttons.get(1));
		// the next song replaces the played one while the window paints
		drop(MP3);
		TestSupport.pumpUntil(() -> "MusicTrans DEMO - Test Tone by MusicTrans Tests".equals(header()), 5000);
		assertTrue(window.getAudioFile().getWaveFile().isFile());
	}

	@Test
	void recentListKeepsSevenNewestFirstAndWipesOlderCacheEntries() throws Exception {
		startWindow("{}");
		File cache = AudioLibrary.getCacheDir();
		// An empty cache makes openAudioFile create fresh entries under toKey(MP3).
		for (File f : cache.listFiles()) f.delete();
		AudioLibrary.getInstance().refresh();
		MusicTransDesktop.openAudioFile(MP3, new ProgressListener(window, "test.mp3"));
		String previous = AudioLibrary.toKey(MP3);
		// two stale entries side by side in the library, both to be wiped by the first addRecent
		for (String stale : new String[] {"a0", "a1"})
			Files.copy(new File(cache, previous + ".json").toPath(), new File(cache, stale + ".json").toPath());
		// Eight files are added one by one, so with a limit of seven r0 is pushed out on the last
		// round.
		for (int i = 0; i < 8; i++) {
			for (String ext : new String[] {".json", ".wav", ".cover"})
				Files.copy(new File(cache, previous + ext).toPath(), new File(cache, "r" + i + ext).toPath(), StandardCopyOption.REPLACE_EXISTING);
			AudioLibrary.getInstance().refresh();
			// Each round copies the newest entries, refresh makes the library see them, and
			// addRecent puts the new file at the front.
			window.addRecent(AudioLibrary.getInstance().find("r" + i));
			assertFalse(new File(cache, "a0.json").exists() || new File(cache, "a1.json").exists());
			previous = "r" + i;
		}
		assertEquals("[\"r7\",\"r6\",\"r5\",\"r4\",\"r3\",\"r2\",\"r1\"]", new Preferences("musictrans").getData().getJSONArray("recent").toString());
		// Dropping r0 from the list also deletes its cached files.
		assertFalse(new File(cache, "r0.json").exists() || new File(cache, "r0.wav").exists());
		assertTrue(new File(cache, "r1.json").exists() && new File(cache, "r1.wave").exists());
		// Only the seven listed entries remain in the library.
		assertEquals(7, AudioLibrary.getInstance().getAudioFiles().size());
	}

	String checkLicense() {
		DialogCloser result = new DialogCloser(LicenseStrings.licenseDialogTitle);
		// The closer must exist before execute, which ends with the license dialog.
		new LicenseTask(window, true).execute();
		return result.await();
	}

	@Test
	void licenseIsValidOnlyForAValidReply() throws Exception {
		replies.put("/services/checkUpdate.php", "{\"update\":false}");
		startWindow("{}");
		// With no key saved, the check reports an error locally and sends no validate request, so
		// the update check stays the only request.
		assertEquals(LicenseStrings.licenseErrorMessage.replace("{code}", "No key code has been entered"), checkLicense());
		assertTrue(requests.get(0).contains("checkUpdate") && requests.size() == 1);

		savePrefs("{\"userid\":\"a@mail.example\",\"keycode\":\"42\"}");
		replies.put("/services/validate.php", "{\"valid\":false,\"reason\":\"Key code revoked\"}");
		assertTrue(checkLicense().contains("Reason: Key code revoked"));
		replies.put("/services/validate.php", "{\"valid\":true,\"groupId\":\"g1\"}");
		// A valid reply without a hash still fails, with an empty reason, and marks the window as
		// faulty.
		assertTrue(checkLicense().contains("Reason: "));
		assertTrue(window.isLicenseFault());

		replies.put("/services/validate.php", "{\"valid\":true,\"groupId\":\"g1\",\"hash\":\"h1\"}");
		// Adding a hash makes the check succeed and clears the fault.
		assertEquals(LicenseStrings.licenseSuccessMessage, checkLicense());
		assertFalse(window.isLicenseFault());
	}

	@Test
	void keyDialogSavesTheKeyAndChecksItAgain() throws Exception {
		startWindow("{}");
		replies.put("/services/validate.php", "{\"valid\":false,\"reason\":\"Unknown key\"}");
		// act fills in e-mail and key, then fires the third button, which closes the dialog
		// itself.
		DialogCloser keyDialog = new DialogCloser("MusicTrans License Key") {
			@Override
			protected void act(Shell shell) {
				List<Text> fields = find(shell, Text.class);
				fields.get(0).setText("a@mail.example");
				fields.get(1).setText("42");
				find(shell, Button.class).get(2).notifyListeners(SWT.Selection, new Event());
			}
		};
		DialogCloser result = new DialogCloser(LicenseStrings.licenseDialogTitle);
		// The first ImageButton on the drop area opens the key dialog.
		click(find((Composite) window.dropArea.getControl(), ImageButton.class).get(0));
		// An empty string means the dialog was already gone when the closer tried to close it.
		assertEquals("", keyDialog.await());
		assertTrue(result.await().contains("Reason: Unknown key"));
		JSONObject prefs = new Preferences("musictrans").getData();
		assertEquals("a@mail.example", prefs.getString("userid"));
		assertEquals("42", prefs.getString("keycode"));
	}

	@Test
	void licensedFolderButtonOffersTheOlderRecentFile() throws Exception {
		startWindow("{}");
		savePrefs("{\"userid\":\"a@mail.example\",\"keycode\":\"42\"}");
		replies.put("/services/validate.php", "{\"valid\":true,\"groupId\":\"g1\",\"hash\":\"h1\"}");
		checkLicense();
		File cache = AudioLibrary.getCacheDir();
		for (File f : cache.listFiles()) f.delete();
		AudioLibrary.getInstance().refresh();
		String key = AudioLibrary.toKey(MP3);
		MusicTransDesktop.openAudioFile(MP3, new ProgressListener(window, "test.mp3"));
		for (String name : new String[] {"r0", "r1"})
			for (String ext : new String[] {".json", ".wav"})
				Files.copy(new File(cache, key + ext).toPath(), new File(cache, name + ext).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Saved after the file was opened, so the folder button reads this order.
		savePrefs("{\"userid\":\"a@mail.example\",\"keycode\":\"42\",\"recent\":[\"r1\",\"r0\"]}");
		DialogCloser menu = new DialogCloser("Open Audio (mp3) file") {
			@Override
			protected void act(Shell shell) {
				// The first item opens r0, and r0 then moves to the front of the recent list.
				click(find(shell, RecentFileItem.class).get(0));
			}
		};
		// The second ImageButton on the drop area opens the file menu.
		click(find((Composite) window.dropArea.getControl(), ImageButton.class).get(1));
		assertEquals("", menu.await());
		assertEquals("r0", window.getAudioFile().getBaseName());
		assertEquals("[\"r0\",\"r1\"]", new Preferences("musictrans").getData().getJSONArray("recent").toString());
	}

	/** The update notice: its message, then Ignore closes it. */
	static final class UpdateNotice extends DialogCloser {
		String message;

		UpdateNotice() {
			super(LicenseStrings.updateTitle);
		}

		@Override
		protected void act(Shell shell) {
			message = find(shell, Label.class).get(0).getText();
			// The second button is Ignore.
			find(shell, Button.class).get(1).notifyListeners(SWT.Selection, new Event());
		}
	}

	@Test
	void updateNoticeShowsItsMessageAndIgnoreGoesOnToTheLicenseCheck() throws Exception {
		replies.put("/services/checkUpdate.php", "{\"update\":true,\"version\":\"8\"}");
		// Both closers are pending before the window is built: the update notice comes first, then
		// the demo notice.
		UpdateNotice notice = new UpdateNotice();
		assertEquals(LicenseStrings.demoMessage, startWindow("{}"));
		assertEquals("", notice.await());
		assertEquals(LicenseStrings.updateMessage, notice.message);
	}

	/** The key dialog's Re-send button, once for each reply, for a@mail.example. */
	static final class Resend extends DialogCloser {
		final List<String> messages = new ArrayList<>();

		Resend() {
			super("MusicTrans License Key");
		}

		@Override
		protected void act(Shell shell) {
			find(shell, Text.class).get(0).setText("a@mail.example");
			for (String result : new String[] {"success", "unknown", "busy"}) {
				// the program's URL has a double slash before its path
				replies.put("//services/resend.php", "{\"result\":\"" + result + "\"}");
				// Its await pumps events inside this act, while the key dialog's own event loop is
				// still running.
				DialogCloser message = new DialogCloser(LicenseStrings.resendTitle);
				// The second button is Re-send.
				find(shell, Button.class).get(1).notifyListeners(SWT.Selection, new Event());
				messages.add(message.await());
			}
		}
	}

	@Test
	void resendReportsSuccessUnknownAndError() throws Exception {
		startWindow("{}");
		Resend resend = new Resend();
		click(find((Composite) window.dropArea.getControl(), ImageButton.class).get(0));
		resend.await();
		assertEquals(List.of("Your Key Code has been sent to a@mail.example",
				LicenseStrings.emailNotFoundMessage.replace("{email}", "a@mail.example"), LicenseStrings.resendErrorMessage),
				resend.messages);
		// The e-mail is sent URL-encoded in the query of the last request.
		assertTrue(requests.get(requests.size() - 1).endsWith("//services/resend.php?email=a%40mail.example"));
	}
}
