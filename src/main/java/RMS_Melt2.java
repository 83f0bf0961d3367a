/*
 * Plays a looping slideshow applet in which each photo melts away column by column to reveal the
 * next, with each photo optionally linked to a page. init reads applet parameters and sizes
 * buffers, then start launches a thread whose run loads every image once and repeatedly calls anim
 * and repaint. anim composes frames in an off-screen image that paint copies to the screen, and
 * resetVariables advances to the next pair of photos once a melt completes. Fields such as index
 * and temp are shared scratch state across these methods.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

public class RMS_Melt2 extends Applet implements Runnable, MouseListener, MouseMotionListener {
	Font header;
	/**
	 * Default black background, replaced by the "bgcolor" parameter parsed as hex, so "FF0000"
	 * gives red.
	 */
	Color bgcolor = new Color(0, 0, 0);
	Thread timer = null;
	String temp;
	Image winScratch;
	Graphics gScratch;
	/**
	 * pause is the current sleep in milliseconds: origPause between melt frames and pauseDelay
	 * while a finished photo is held.
	 */
	int appheight, appwidth, index, photoCount, pause = 20, origPause = 20, pauseDelay = 5000;
	Image[] photo;
	String[] url;
	URL tempURL;
	String target = "_top";
	/**
	 * Per-column downward offset of the melting photo; a column is fully melted once its offset
	 * reaches appheight.
	 */
	int[] slices;
	int currentphoto = 0, nextphoto = 0, percent = 0;
	boolean loaded = false, proceedToNext = false, OK;
	MediaTracker tracker;

	// the "author" parameter must match author5, otherwise paint only shows a notice
	String author = " ", author1 = "w", author2 = "meltworks", author3 = "example", author4 = ".", author5 = author1 + author1 + author1 + author4 + author2 + author4 + author3;
	Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	public void init() {
		setCursor(handCursor);
		tracker = new MediaTracker(this);
		header = new Font("Arial", Font.PLAIN, 14);
		temp = getParameter("author");
		if (temp != null)
			author = temp;
		temp = getParameter("bgcolor");
		if (temp != null)
			bgcolor = new Color(Integer.parseInt(temp, 16));
		setBackground(bgcolor);
		Dimension size = getSize();
		appwidth = size.width;
		appheight = size.height;
		slices = new int[appwidth];
		// Starting every column at full height makes the first anim call finish at once, so
		// resetVariables shows photo 0 and holds it for pauseDelay.
		for (index = 0; index < appwidth; index++)
			slices[index] = appheight;
		temp = getParameter("pause");
		if (temp != null)
			pauseDelay = Integer.parseInt(temp);
		temp = getParameter("limit");
		if (temp != null)
			pause = origPause = Integer.parseInt(temp);
		photoCount = 0;
		OK = true;
		// Photos are counted from photo0 upward and counting stops at the first missing number, so
		// photo0, photo1, photo3 yields two photos.
		while (OK) {
			temp = getParameter("photo" + photoCount);
			if (temp == null)
				OK = false;
			else
				photoCount++;
		}
		photo = new Image[photoCount];
		url = new String[photoCount];
		for (index = 0; index < photo.length; index++) {
			temp = getParameter("url" + index);
			if (temp != null)
				url[index] = temp;
			else
				url[index] = "####";
		}
		temp = getParameter("target");
		if (temp != null)
			target = temp;
		// Double width: the right half holds the current photo and the left half the visible
		// frame.
		winScratch = createImage(appwidth * 2, appheight);
		gScratch = winScratch.getGraphics();
		addMouseListener(this);
		addMouseMotionListener(this);
		// Starting on the last photo with next at 0 makes the first transition land on photo 0.
		currentphoto = photo.length - 1;
		nextphoto = 0;
	}

	public synchronized void loader() {
		tracker = new MediaTracker(this);
		for (index = 0; index < photo.length; index++) {
			temp = getParameter("photo" + index);
			photo[index] = getImage(getCodeBase(), temp);
			tracker.addImage(photo[index], 1);
			try {
				tracker.waitForID(1);
			} catch (InterruptedException e) {
			}
			// Progress for the loading screen, for example 50 after the second of four images.
			percent = ((index + 1) * 100) / photo.length;
			repaint();
		}
		loaded = true;
	}

	public void anim() {
		gScratch.setColor(bgcolor);
		gScratch.fillRect(0, 0, appwidth * 2, appheight);
		gScratch.drawImage(photo[currentphoto], appwidth, 0, this);
		gScratch.drawImage(photo[nextphoto], 0, 0, this);
		for (index = 0; index < appwidth; index++) {
			// Each column drops 1 to 3 pixels per frame at random, so a 100-pixel-high melt takes
			// between 34 and 100 frames.
			slices[index] += (int) (Math.random() * 3) + 1;
			// Copies the current photo's column into the left half shifted down by its offset,
			// leaving the next photo visible above it.
			gScratch.copyArea(appwidth + index, 0, 1, appheight, -appwidth, slices[index]);
		}
		proceedToNext = true;
		for (index = 0; index < appwidth; index++)
			if (slices[index] < appheight)
				proceedToNext = false;
		if (proceedToNext)
			resetVariables();
	}

	public void resetVariables() {
		for (index = 0; index < appwidth; index++)
			slices[index] = 0;
		// Holds the completed photo; run restores origPause after one sleep of this length.
		pause = pauseDelay;
		currentphoto++;
		nextphoto++;
		if (currentphoto == photo.length)
			currentphoto = 0;
		if (nextphoto == photo.length)
			nextphoto = 0;
	}

	public void mouseEntered(MouseEvent event) {
		if (url[currentphoto] != "####")
			setCursor(handCursor);
		else
			setCursor(defaultCursor);
	}

	public void mouseReleased(MouseEvent event) {
		if (url[currentphoto] != "####") {
			try {
				tempURL = new URL(getDocumentBase(), url[currentphoto]);
			} catch (MalformedURLException e) {
				tempURL = getDocumentBase();
			}
			if (target != null)
				getAppletContext().showDocument(tempURL, target);
			else
				getAppletContext().showDocument(tempURL);
		}
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mouseMoved(MouseEvent event) {
	}

	public void mouseDragged(MouseEvent event) {
	}

	public void start() {
		if (timer == null) {
			timer = new Thread(this);
			timer.start();
		}
	}

	public void stop() {
		// Clearing timer ends run's loop after its current frame; loaded stays true, so a later
		// start does not reload images.
		timer = null;
	}

	public void run() {
		if (!loaded)
			loader();
		while (timer == Thread.currentThread()) {
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
			}
			// Restores the frame rate after a hold.
			if (pause == pauseDelay)
				pause = origPause;
			anim();
			repaint();
		}
	}

	public void paint(Graphics graphics) {
		getAppletContext().showStatus("Unregistered Copy - RMS_Melt2.Class By Meltworks.example");
		// Loading progress and the animation appear only when the author parameter matches;
		// otherwise a notice is drawn.
		if (author.equals(author5)) {
			if (!loaded) {
				graphics.setColor(new Color(255, 255, 255));
				graphics.fillRect(0, 0, appwidth, appheight);
				graphics.setColor(new Color(0, 0, 0));
				graphics.setFont(header);
				graphics.drawString("Loading... " + percent + "%", 5, 15);
			} else
				graphics.drawImage(winScratch, 0, 0, this);
		} else {
			graphics.setColor(new Color(255, 255, 255));
			graphics.fillRect(0, 0, appwidth, appheight);
			graphics.setColor(new Color(0, 0, 0));
			graphics.setFont(header);
			graphics.drawString("Author not quoted", 5, 15);
		}
	}

	/**
	 * Skipping the default background clear in update avoids flicker, since paint always covers
	 * the whole area.
	 */
	public final void update(Graphics graphics) {
		paint(graphics);
	}
}
