package net.solletra.brows;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Main extends JFrame {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Version number
	 */
	private static double version = 1.0;

	/**
	 * Address and body
	 */
	private JTextField address = new JTextField("url here");
	private JEditorPane body = new JEditorPane(
			"text/html",
			new StringBuilder("Welcome to brows ").append(version).toString());

	/**
	 * Constructor
	 */
	public Main() {
		super(new StringBuilder("brows - ").append(version).toString());
		
		address.addActionListener(
			new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent event) {
					loadPage(event.getActionCommand());
				}
			}
		);
		
		// JEditorPane fires hyperlink events only while it is not editable.
		body.setEditable(false);
		body.addHyperlinkListener(new HyperlinkListener() {
			
			@Override
			public void hyperlinkUpdate(HyperlinkEvent event) {
				// Hover events (ENTERED, EXITED) are ignored, so only a click loads a page.
				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					loadPage(event.getURL().toString());
				}
			}
		});
		
		add(address, BorderLayout.NORTH);
		add(new JScrollPane(body), BorderLayout.CENTER);
		
		setSize(450, 300);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * 
	 * @param URL - URL to load
	 */
	private void loadPage(String URL) {
		if (!URL.matches("[a-zA-Z][a-zA-Z0-9+.-]*:\\D.*")) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://");
			buffer.append(URL);
			URL = buffer.toString();
		}
		
		try {
			body.setPage(URL);
			// This runs only if setPage did not throw, so a failed load leaves the typed text in
			// place.
			address.setText(URL);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"Please check your URL for errors, and make\n" +
					" sure that you are connected to the Internet.",
					"brows Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Main Method
	 */
	public static void main(String[] args) {
		new Main();
	}
}
