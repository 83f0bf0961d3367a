/*
 * Tests the RMS_Melt2 slideshow applet in an AppletViewer window, stopping the applet and
 * disposing the window after each test. Some tests watch the live thread through waitFor. Others
 * end it with stopThread, set currentphoto, nextphoto or slices by hand and call anim directly.
 * Clicks are checked through the URL and target that printedBy captures, and PlasmaTest reuses
 * waitFor and printedBy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

public class RMS_Melt2Test {
	AppletViewer viewer;
	RMS_Melt2 melt;

	void open(File page) throws Exception {
		viewer = new AppletViewer(page);
		melt = (RMS_Melt2) viewer.applet;
	}

	@After
	public void close() {
		melt.stop();
		viewer.dispose();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every millisecond for up to 15 seconds, then asserts once more, so a timeout fails
		// the test rather than returning quietly.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(1);
		assertTrue(condition.getAsBoolean());
	}

	/** Ends the applet's thread, so that the test alone moves the slideshow. */
	void stopThread() throws InterruptedException {
		Thread timer = melt.timer;
		melt.stop();
		timer.join(15000);
		assertFalse(timer.isAlive());
	}

	@Test
	public void slideshowLoadsMeltsAndStopsBehindTheAuthorCheck() throws Exception {
		open(new File("pages/melt.html"));
		// The first photo is loaded once loaded is set and percent reaches 100; currentphoto
		// reaching 1 shows that the first melt has finished.
		waitFor(() -> melt.loaded && melt.percent == 100);
		waitFor(() -> melt.currentphoto == 1);
		assertEquals(new Color(0x000040), melt.getBackground());
		// The status label holds the text the applet passes to showStatus.
		assertTrue(viewer.status.getText().startsWith("Unregistered Copy"));
		BufferedImage shot = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		melt.paint(shot.getGraphics());
		int notice = 0;
		// Each non-white pixel counts 1 inside the top 20 rows and 1000 below them. A total from 1
		// to 999 therefore means some notice pixels at the top and none anywhere else on the white
		// area.
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 160; x++)
				if (shot.getRGB(x, y) != Color.white.getRGB())
					notice += y < 20 ? 1 : 1000;
		assertTrue("notice on white", notice > 0 && notice < 1000);
		stopThread();
	}

	/** What the stand-in browser prints while the event's source handles the event. */
	static String printedBy(MouseEvent event) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Auto-flush makes each println reach the buffer at once.
		System.setOut(new PrintStream(out, true));
		// Component.dispatchEvent handles the event on the calling thread, so the applet's
		// listener prints before System.out is restored.
		event.getComponent().dispatchEvent(event);
		System.setOut(stdout);
		return out.toString().trim();
	}

	String release() {
		return printedBy(new MouseEvent(melt, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
	}

	Cursor enter() {
		// Entering the applet lets it choose the cursor for the current photo.
		melt.dispatchEvent(new MouseEvent(melt, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
		return melt.getCursor();
	}

	@Test
	public void clickOpensThePhotosUrlInTheTarget() throws Exception {
		open(new File("pages/melt.html"));
		stopThread();
		// Photo 0 has a url, so it shows a hand cursor and opens plasma.html in _blank. Photo 2
		// has none, so it shows the default cursor and prints nothing.
		melt.currentphoto = 0;
		assertEquals(Cursor.HAND_CURSOR, enter().getType());
		assertEquals(new File("pages/plasma.html").toURI().toURL() + " _blank", release());
		melt.currentphoto = 2;
		assertEquals(Cursor.DEFAULT_CURSOR, enter().getType());
		assertEquals("", release());
	}

	@Test
	public void holdsPauseAfterEachMeltThenDrawsFramesLimitApartInOneThread() throws Exception {
		open(new File("pages/melt.html"));
		// A pause of 1000 marks the hold after a melt. The page is left for 500 ms and revisited,
		// yet the hold must still last at least 900 ms on the same photo before pause returns to
		// the frame delay of 20.
		waitFor(() -> melt.pause == 1000);
		long hold = System.currentTimeMillis();
		int photo = melt.currentphoto;
		// the page is left and revisited while the thread sleeps through the hold
		Thread left = melt.timer;
		melt.stop();
		Thread.sleep(500);
		melt.start();
		waitFor(() -> melt.pause == 20);
		assertTrue(System.currentTimeMillis() - hold >= 900);
		assertEquals(photo, melt.currentphoto);
		left.join(200);
		assertFalse("the left page's thread ends", left.isAlive());
	}

	@Test
	public void meltEndsOnlyWhenEveryColumnIsDownAndWrapsToTheFirstPhoto() throws Exception {
		open(new File("pages/melt.html"));
		stopThread();
		melt.currentphoto = 2;
		melt.nextphoto = 0;
		// Every column is fully down except column 7, so anim keeps photo 2. Once column 7 is down
		// too, anim moves to nextphoto 0, sets nextphoto to 1 and resets the columns to 0.
		for (int i = 0; i < melt.appwidth; i++)
			melt.slices[i] = melt.appheight;
		melt.slices[7] = 0;
		melt.anim();
		assertEquals(2, melt.currentphoto);
		melt.slices[7] = melt.appheight;
		melt.anim();
		assertEquals(0, melt.currentphoto);
		assertEquals(1, melt.nextphoto);
		assertEquals(0, melt.slices[7]);
	}

	@Test
	public void pageWithoutSettingsTakesTheDefaults() throws Exception {
		File page = File.createTempFile("melt", ".html");
		page.deleteOnExit();
		// The page gives only photo0 and a relative url0, so the delays and background take their
		// defaults, the url resolves against the page's folder and the target is _top.
		Files.write(page.toPath(), ("<applet code=\"RMS_Melt2.class\" width=\"160\" height=\"120\">"
				+ "<param name=\"photo0\" value=\"" + new File("pages/photo0.png").toURI() + "\">"
				+ "<param name=\"url0\" value=\"next.html\"></applet>").getBytes());
		open(page);
		stopThread();
		assertEquals(5000, melt.pauseDelay);
		assertEquals(20, melt.origPause);
		assertEquals(Color.black, melt.getBackground());
		assertEquals(new File(page.getParentFile(), "next.html").toURI().toURL() + " _top", release());
	}
}
