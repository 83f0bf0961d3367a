import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;

/**
applet that draws each frame off-screen in paintBuffer and then shows it
*/

public class DoubleBuffer extends Applet implements Runnable {

    int xw, yw, sleep;
    Image buf_image;
    Graphics buf_g;
    Thread timer = null;

    public void init() {
        xw = getSize().width;
        yw = getSize().height;
        buf_image = createImage(xw, yw);
        buf_g = buf_image.getGraphics();
    }

    /**
     * The subclass draws one frame into g here, and waits its own frame delay.
     */
    public void paintBuffer(Graphics g) {
    }

    public void start() {
        if (timer == null) {
            timer = new Thread(this);
            timer.start();
        }
    }

    public void stop() {
        timer = null;
    }

    public void run() {
        // stop() clears timer, so this loop ends after its frame; after a restart the old thread
        // no longer matches and exits.
        while (timer == Thread.currentThread()) {
            paintBuffer(buf_g);
            repaint();
        }
    }

    public void paint(Graphics g) {
        g.drawImage(buf_image, 0, 0, this);
    }

    /**
     * Skips the default background clear, so frames do not flicker.
     */
    public void update(Graphics g) {
        paint(g);
    }
}
