// Stand-in for the web browser with a Java plug-in, which can't run here: it shows the applet
// of an HTML page in a window, as a browser does, and prints the pages that the applet opens.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
	Applet applet;
	URL base;
	Map<String, String> params = new HashMap<>();
	Label status = new Label();

	public static void main(String[] args) throws Exception {
		new AppletViewer(new File(args[0]));
	}

	/**
	 * Reads the page's applet and param tags, then shows the applet at the page's size and
	 * calls init() and start().
	 */
	public AppletViewer(File page) throws Exception {
		super(page.getName());
		base = page.getAbsoluteFile().getParentFile().toURI().toURL();
		Map<String, String> tag = new HashMap<>();
		Matcher tags = Pattern.compile("<(applet|param)\\s([^>]*)>", Pattern.CASE_INSENSITIVE)
				.matcher(new String(Files.readAllBytes(page.toPath())));
		Pattern attribute = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s\"]*))");
		while (tags.find()) {
			Map<String, String> attributes = new HashMap<>();
			Matcher m = attribute.matcher(tags.group(2));
			while (m.find())
				attributes.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
			if (tags.group(1).equalsIgnoreCase("applet"))
				tag = attributes;
			else
				params.put(attributes.get("name").toLowerCase(), attributes.get("value"));
		}
		applet = (Applet) Class.forName(tag.get("code").replaceAll("\\.class$", ""))
				.getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
		add(applet, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		pack();
		setVisible(true);
		applet.init();
		applet.start();
	}

	/**
	 * Always true in this stub, even after stop(), whereas an applet stops being active just
	 * before its stop method is called.
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * Ignores the request, where a browser would resize the applet's area.
	 */
	public void appletResize(int width, int height) {
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public void showDocument(URL url) {
		System.out.println(url);
	}

	public void showDocument(URL url, String target) {
		System.out.println(url + " " + target);
	}

	public void showStatus(String text) {
		status.setText(text);
	}

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	/**
	 * Gives null here, whereas a real applet context returns an enumeration of the page's applets
	 * that includes the applet itself.
	 */
	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}
