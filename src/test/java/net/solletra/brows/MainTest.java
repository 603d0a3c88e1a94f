/*
 * Tests the browser window end to end against a local HTTP server that answers any path with an
 * HTML page naming that path. Each test gets a fresh server and a fresh Main, whose address field
 * and editor pane are found by walking the component tree. Tests drive the field on the event
 * thread, then poll the pane until the expected text appears. tearDown disposes the window and
 * stops the server.
 */
package net.solletra.brows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MainTest {

	/**
	 * Local page server, browser window and its parts
	 */
	private HttpServer server;
	private Main main;
	private JTextField address;
	private JEditorPane body;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which host() reads back from the server
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Echoing the request path lets a test tell which address was fetched, e.g. "/typed"
			// yields "Page /typed".
			byte[] page = ("<html><body>Page " + exchange.getRequestURI().getPath() + "</body></html>").getBytes();
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		main = new Main();
		address = find(main.getContentPane(), JTextField.class);
		body = find(main.getContentPane(), JEditorPane.class);
	}

	@After
	public void tearDown() {
		main.dispose();
		server.stop(0);
	}

	/**
	 * @return the first component of the type under the container, or null
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component child : container.getComponents()) {
			// Depth-first: a child of the wanted type wins before its own children are searched,
			// and a non-container child yields null.
			T found = type.isInstance(child) ? type.cast(child)
					: child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Waits up to ten seconds for the pane to hold the text
	 */
	private void waitForBody(String text) throws Exception {
		// At most 100 checks 100 ms apart, leaving early once the text appears; the assert message
		// shows the pane's current text on failure.
		for (int i = 0; i < 100 && !body.getText().contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(body.getText(), body.getText().contains(text));
	}

	/**
	 * Types the address and sends it with Enter, later on the event thread
	 */
	private void type(String text) {
		// invokeLater returns at once, so callers must poll for the result instead of reading the
		// pane right away.
		SwingUtilities.invokeLater(() -> {
			address.setText(text);
			address.postActionEvent();
		});
	}

	private String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void startsWithWelcome() throws Exception {
		assertEquals("brows - 1.0", main.getTitle());
		waitForBody("Welcome to brows 1.0");
	}

	@Test
	public void typedAddressLoadsWithScheme() throws Exception {
		type(host() + "/typed");
		waitForBody("Page /typed");
		assertEquals("http://" + host() + "/typed", address.getText());
		type("HTTP://" + host() + "/upper");
		waitForBody("Page /upper");
	}

	@Test
	public void clickedLinkLoadsPage() throws Exception {
		URL link = new URL("http://" + host() + "/linked");
		// invokeAndWait fires an ACTIVATED link event on the event thread, as a click would, and
		// returns after the listeners have run.
		SwingUtilities.invokeAndWait(() -> body.fireHyperlinkUpdate(
				new HyperlinkEvent(body, HyperlinkEvent.EventType.ACTIVATED, link)));
		waitForBody("Page /linked");
		assertEquals(link.toString(), address.getText());
	}

	@Test
	public void badAddressShowsError() throws Exception {
		// The port "80a" is not a number, so this address cannot be loaded.
		type("localhost:80a/x");
		JDialog dialog = null;
		// Every 100 ms, for up to 100 rounds, all windows are checked for a showing dialog.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog = (JDialog) window;
				}
			}
		}
		assertEquals("brows Error", dialog.getTitle());
		dialog.dispose();
		// After the error, the field still holds the address exactly as typed.
		assertEquals("localhost:80a/x", address.getText());
	}
}
