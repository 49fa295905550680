/*
 * Shows a non-modal notice over the main window with a red title and blue text, each rendered as
 * centered HTML. Pressing OK tells the owning HackedProcessKiller that the login resume was
 * acknowledged, then hides the dialog instead of disposing it.
 */
package fam.utility.HackedProcessKiller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * Login resumed popup window for HackedProcessKiller
 */
class LoginResumeAcknowledgeWindow extends JDialog implements ActionListener {
	private static final long serialVersionUID = 2068325624785465158L;
	private String warningTitle = "";
	private String warningText = "";
	private JLabel warnTitleLabel = null;
	private JLabel warnTextLabel = null;
	private HackedProcessKiller hackedProcessKiller = null;
	  
	public LoginResumeAcknowledgeWindow(HackedProcessKiller hackedProcessKiller, String title, String warnTitle, String warnText) {
		// Passing false makes the dialog non-modal, so the owner frame stays usable while it is
		// open.
		super(hackedProcessKiller, title, false);
		this.hackedProcessKiller = hackedProcessKiller;
		this.setIconImage(HackedProcessKiller.createImage("resource/HackedProcessKiller.32.png"));
		// Swing labels render HTML, where plain newlines are ignored, so each newline becomes a
		// break tag. A null title or text throws here.
		this.warningTitle = warnTitle.replaceAll("\n", "<br>");
		this.warningText = warnText.replaceAll("\n", "<br>");
		// Define main panels to life
		JPanel mainPanel = new JPanel(new BorderLayout());
		warnTitleLabel = new JLabel("<html><H3><center>" + warningTitle + "</H3></center></html>");
		warnTitleLabel.setForeground(Color.RED);
		warnTextLabel = new JLabel("<html><H4><center>" + warningText + "</H4></center></html>");
		warnTextLabel.setForeground(Color.BLUE);
		JPanel wrnTitlePanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
		wrnTitlePanel.add(warnTitleLabel);
		JPanel wrnTextPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
		wrnTextPanel.add(warnTextLabel);
		// Build Command buttons Panel
		JButton okBtn = new JButton("OK");
	    // actionPerformed matches this command string ignoring case.
	    okBtn.setActionCommand("OKCmd");
	    okBtn.addActionListener(this);
		JPanel actPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		actPanel.add(okBtn);
		// Add all panels to life
		mainPanel.add(wrnTitlePanel, BorderLayout.NORTH);
		mainPanel.add(wrnTextPanel, BorderLayout.CENTER);
		mainPanel.add(new JSeparator(), BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(actPanel, BorderLayout.SOUTH);
		// The size is fixed and resizing is turned off, so the text has to fit in 375 by 150
		// pixels.
		setSize(375, 150);
		setLocationRelativeTo(hackedProcessKiller);
		setResizable(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent actEvt) {
		if(actEvt.getActionCommand().equalsIgnoreCase("OKCmd")) {
			// Acknowledge login resumed
			if(hackedProcessKiller!=null)
				hackedProcessKiller.loginResumedAcknowledge();
			// Hide this popup window
			setVisible(false);
		}
	}
}
