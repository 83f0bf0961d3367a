/*
 * Tests the Plasma applet that pages/plasma.html loads into an AppletViewer window, with a fresh
 * viewer for each test that is stopped and disposed afterwards. The first test watches the live
 * frame thread. The others first end that thread with stopFrames, then call paintBuffer themselves
 * and read Plasma's fields (step, textI, the rc/gc/bc and re/ge/be colours) after each frame. The
 * waitFor and printedBy helpers come from RMS_Melt2Test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlasmaTest {
    AppletViewer viewer;
    Plasma plasma;

    @Before
    public void open() throws Exception {
        // The AppletViewer constructor already calls init() and start(), so the frame thread is
        // running once this returns.
        viewer = new AppletViewer(new File("pages/plasma.html"));
        plasma = (Plasma) viewer.applet;
    }

    @After
    public void close() {
        plasma.stop();
        viewer.dispose();
    }

    /** Ends the frame thread, so that the test alone draws frames, without waits. */
    void stopFrames() throws InterruptedException {
        // The thread is read before stop() so it can still be joined afterwards.
        Thread timer = plasma.timer;
        plasma.stop();
        // The join makes sure the old thread has left its loop, so it no longer advances step
        // alongside the test's own paintBuffer calls.
        timer.join(5000);
        plasma.sleep = plasma.longSleep = 0;
    }

    @Test
    public void framesRunAndTheAreaKeepsTheTextsBehindTheAuthorCheck() throws Exception {
        // waitFor polls for up to 15 seconds until at least five frames have been drawn.
        RMS_Melt2Test.waitFor(() -> plasma.step >= 5);
        assertEquals(0, plasma.xw);
        assertEquals(2, plasma.textN);
        BufferedImage shot = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        plasma.paint(shot.getGraphics());
        // Along the middle row, every pixel in the right half must be background and at least one
        // pixel must differ, so the texts lie in the left half.
        int background = plasma.getBackground().getRGB(), texts = 0;
        for (int x = 0; x < 320; x++) {
            if (shot.getRGB(x, 60) != background) texts++;
            if (x >= 160) assertEquals("right half", background, shot.getRGB(x, 60));
        }
        assertTrue("texts shifted left", texts > 0);
        // the page is left and revisited while a frame is drawn
        Thread left = plasma.timer;
        // Stopping and starting at once gives a new thread, and the thread taken before must still
        // see that it was replaced and end within 5 seconds.
        plasma.stop();
        plasma.start();
        left.join(5000);
        assertFalse("the left page's thread ends", left.isAlive());
    }

    @Test
    public void clickOpensTheUrlOfTheTextShown() throws Exception {
        stopFrames();
        plasma.textI = 0;
        assertEquals("http://www.example.net/", click());
        plasma.textI = 2;
        assertEquals("the text without url2 takes urlD", "http://www.example.com/", click());
    }

    String click() {
        // A press at (5,5); printedBy returns the URL that the applet's showDocument call prints.
        return RMS_Melt2Test.printedBy(new MouseEvent(plasma, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
    }

    @Test
    public void negativeModeInvertsTheColour() throws Exception {
        stopFrames();
        plasma.textI = 0;
        plasma.paintBuffer(plasma.buf_g);
        // For text 0 the green channel is cut to 0.8, truncated by the int cast: gc 200 gives ge
        // 160.
        assertEquals((int)(0.8*plasma.gc), plasma.ge);
        plasma.textI = 1;
        // Text 1 draws in negative, so each channel is inverted: rc 55 gives re 200.
        plasma.paintBuffer(plasma.buf_g);
        assertEquals(255-plasma.rc, plasma.re);
        assertEquals(255-plasma.gc, plasma.ge);
        assertEquals(255-plasma.bc, plasma.be);
    }

    @Test
    public void textChangesHalfWayThroughEachCycleAndWrapsAfterTheLast() throws Exception {
        stopFrames();
        int wraps = 0;
        // Three texts take three cycles of stepN frames. The text advances when step%stepN is
        // stepN/2, so with stepN 100 that happens at steps 50, 150 and 250. Any 3*stepN
        // consecutive frames pass step 3*stepN-1 exactly once, where step wraps to 0.
        for (int frame = 0; frame < 3*plasma.stepN; frame++) {
            int step = plasma.step, textI = plasma.textI;
            plasma.paintBuffer(plasma.buf_g);
            if (step%plasma.stepN == plasma.stepN/2) assertEquals((textI+1)%3, plasma.textI);
            else assertEquals(textI, plasma.textI);
            if (step == 3*plasma.stepN-1) {
                assertEquals(0, plasma.step);
                wraps++;
            }
        }
        assertEquals(1, wraps);
    }

    @Test
    public void oneChannelMovesByDelEachFrame() throws Exception {
        stopFrames();
        for (int frame = 0; frame < 2*plasma.stepN; frame++) {
            int rc = plasma.rc, gc = plasma.gc, bc = plasma.bc;
            plasma.paintBuffer(plasma.buf_g);
            int moved = Math.abs(plasma.rc-rc)+Math.abs(plasma.gc-gc)+Math.abs(plasma.bc-bc);
            assertEquals(plasma.del, moved);
            // The products are zero only when red and green don't both change and green and blue
            // don't both change.
            assertTrue((plasma.rc-rc)*(plasma.gc-gc) == 0 && (plasma.gc-gc)*(plasma.bc-bc) == 0);
        }
    }
}
