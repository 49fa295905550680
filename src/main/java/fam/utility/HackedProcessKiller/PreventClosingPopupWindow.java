package fam.utility.HackedProcessKiller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Prevent Closing Popup window for Processes that triggers popup Window - HackedProcessKiller
 */
public final class PreventClosingPopupWindow extends JDialog implements ActionListener,ItemListener  {
	private static final long serialVersionUID = 2068325624785465158L;
	private JLabel label = null;
	private JComboBox purposeCbBox = null;
	private JComboBox minutesCbBox = null;
	private JLabel timeSetLabel = null;
	private JButton setBtn;
	private JButton cancelBtn;
	private HackedProcessKiller hackedProcessKiller = null;
	private UpdateLabelTimer updateLabelTimer = null;

	/**
	 * Thread that refreshes the prevent popup countdown labels every second
	 */
	class UpdateLabelTimer extends Thread {
		@Override
		public void run() {
			try {
				// Loops while the shared millisecond value is set and positive. This thread only
				// reads the value, so the loop ends when something else sets it to null, zero or
				// below, or when the thread is interrupted. Each pass has the event dispatch thread
				// redraw both labels from the current value, e.g. 900000 ms is shown as 900 seconds.
				while(hackedProcessKiller.getPreventPopupTimerMillsVal() != null && hackedProcessKiller.getPreventPopupTimerMillsVal() > 0L) {
					final String statusText = "<html><center><font color=red>HackedProcessKiller prevents closing pupup window for "+HackedProcessKiller.getTimeFormatter((int)(hackedProcessKiller.getPreventPopupTimerMillsVal() / 1000L)) + "</font></center></html>";
					SwingUtilities.invokeLater(() -> {
						hackedProcessKiller.getCurrentStatusLabel().setText(statusText);
						// Update timer countdown label
						updatePreventPopupTimerLabel();
					});
					// Wait 1 second, before continue
					Thread.sleep(1000L);
				}
			} catch (InterruptedException iex) {
			} catch(Exception tex) {
				// Any other failure also ends the countdown, and the finally block still resets
				// it.
				System.out.println("UpdateTimer.run(x): "+tex);
			} finally {
				// Set timer to not trigger next time
				hackedProcessKiller.setPreventPopupTimerMillsVal(null);
				// Clearing the value first makes updatePreventPopupTimerLabel take its reset
				// branch. That branch restores the instruction text and re-enables Set and both
				// combo boxes. This happens on every exit, including an interrupt from Cancel.
				SwingUtilities.invokeLater(() -> {
					updatePreventPopupTimerLabel();
					if(hackedProcessKiller.getPreventPopupTimerMillsVal() == null) {
						// Clear label countdown 
						hackedProcessKiller.getCurrentStatusLabel().setText("");
					}
				});
			}
		}
	}

	/**
	 * Constructor
	 *
	 * @param hackedProcessKiller - Parent frame for this popup window
	 * @param title - Title for this popup window
	 */
	public PreventClosingPopupWindow(HackedProcessKiller hackedProcessKiller, String title) {
		// Non-modal, so the main frame stays usable. Close only hides this dialog, and the
		// instance and any running countdown are kept.
		super(hackedProcessKiller, title, false);
		this.hackedProcessKiller = hackedProcessKiller;
		this.setIconImage(HackedProcessKiller.createImage("resource/HackedProcessKiller.32.png"));
		// Define main panels to life
		JPanel mainPanel = new JPanel(new BorderLayout(5,5));
		label = new JLabel("<html><H2><center><font color=red>Prevent Closing Popup Window</font></center></H2><center><p><u>NOTICE:</u><br>The HackedProcessKiller kills hacked processes frequently and<br>causes other processes that are related closing the popup window.<br>This option will allow users to prevent closing popup window<br> when printing or opening system settings window.</center></html>");
		JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		msgPanel.add(label);
		// Build available purpose list combo box
		Vector<String> purposeList = new Vector<>();
		purposeList.add("Printing");
		purposeList.add("System Settings");
		purposeList.add("Other Purpose");
		JPanel timerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
		purposeCbBox = new JComboBox(purposeList);
		purposeCbBox.setPreferredSize(new Dimension(purposeCbBox.getPreferredSize().width, 20));
		purposeCbBox.setSelectedIndex(1);
		purposeCbBox.addItemListener(this);
		// Build available minutes list combo box
		Vector<Integer> minutesList = new Vector<>();
		minutesList.add(15);
		minutesList.add(30);
		minutesList.add(45);
		minutesList.add(60);
		minutesList.add(75);
		minutesList.add(90);
		minutesCbBox = new JComboBox(minutesList);
		minutesCbBox.setPreferredSize(new Dimension(minutesCbBox.getPreferredSize().width, 20));
		minutesCbBox.addItemListener(this);
		// Build purpose and wait time selection panel
		timerPanel.add(new JLabel("Chose Your Purpse: "));
		timerPanel.add(purposeCbBox);
		timerPanel.add(new JLabel(" wait for: "));
		timerPanel.add(minutesCbBox);
		timerPanel.add(new JLabel(" minutes"));
		// Build Panel to show popup is triggered for aplications
		timeSetLabel = new JLabel("<html><center><font color=#FF8000>Click 'Set' for this option to prevent closing popup!</font></center></html>");
		JPanel timeSetPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,1));
		timeSetPanel.add(timeSetLabel);
		JPanel mainTimePanel = new JPanel(new BorderLayout(2,2));
		mainTimePanel.add(timerPanel,BorderLayout.CENTER);
		mainTimePanel.add(timeSetPanel,BorderLayout.SOUTH);
		// Build Command buttons Panel
		setBtn = new JButton("Set");
		setBtn.setActionCommand("SetCmd");
		setBtn.addActionListener(this);
		cancelBtn = new JButton("Cancel");
		cancelBtn.setActionCommand("CancelCmd");
		cancelBtn.addActionListener(this);
		JButton closeBtn = new JButton("Close");
		closeBtn.setActionCommand("CloseCmd");
		closeBtn.addActionListener(this);
		JPanel actPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		actPanel.add(setBtn);
		actPanel.add(cancelBtn);
		actPanel.add(closeBtn);
		// Add all panels to life
		mainPanel.add(msgPanel, BorderLayout.NORTH);
		mainPanel.add(mainTimePanel, BorderLayout.CENTER);
		mainPanel.add(new JSeparator(), BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(actPanel, BorderLayout.SOUTH);
		setSize(525, 290);
		setLocationRelativeTo(hackedProcessKiller);
		setResizable(false);
	}

	/**
	 * Update Prevent Popup timer label
	 */
	public void updatePreventPopupTimerLabel() {
		// Check if prevent popup timer is set - update label
		if(hackedProcessKiller.getPreventPopupTimerMillsVal() != null) {
			// Whole seconds only, because integer division truncates: 1500 ms is shown as 1
			// second.
			timeSetLabel.setText(String.format("<html><center><H3><font color=blue>HackedProcessKiller will prevent popup closing for %s</font></H3></center></html>", HackedProcessKiller.getTimeFormatter((int)(hackedProcessKiller.getPreventPopupTimerMillsVal() / 1000L))));
		} else {
			// Clear current time set and set label to instruction set
			timeSetLabel.setText("<html><center><font color=#FF8000>Click 'Set' for this option to prevent closing popup!</font></center></html>");
			hackedProcessKiller.getCurrentStatusLabel().setText("");
			// Enable command buttons
			setBtn.setEnabled(true);
			purposeCbBox.setEnabled(true);
			minutesCbBox.setEnabled(true);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent actEvt) {
		// Set times based on the selected information 
		if(actEvt.getActionCommand().equalsIgnoreCase("SetCmd")) {
			try{
				// The combo items are Integers, so the cast unboxes. The largest choice is 90, and
				// 90*60*1000 = 5,400,000 fits in an int. For 15 minutes the value is 900,000 ms.
				int wait4Minutes = (int) minutesCbBox.getSelectedItem();
				// The value must be stored before the two labels below, which read it back.
				hackedProcessKiller.setPreventPopupTimerMillsVal(new Long(wait4Minutes*60*1000));
				timeSetLabel.setText(String.format("<html><center><H3><font color=blue>HackedProcessKiller will prevent popup closing for %s</font></H3></center></html>", HackedProcessKiller.getTimeFormatter((int)(hackedProcessKiller.getPreventPopupTimerMillsVal() / 1000L))));
				hackedProcessKiller.getCurrentStatusLabel().setText("<html><center><font color=red>HackedProcessKiller prevents closing pupup window for "+HackedProcessKiller.getTimeFormatter((int)(hackedProcessKiller.getPreventPopupTimerMillsVal() / 1000L)) + "</font></center></html>");
				// Disable settings while the timer runs
				setBtn.setEnabled(false);
				purposeCbBox.setEnabled(false);
				minutesCbBox.setEnabled(false);
				// Create and start countdown thread
				updateLabelTimer = new UpdateLabelTimer();
				// A new countdown thread starts on each Set. Set stays disabled until the
				// countdown resets, so normally only one thread runs.
				updateLabelTimer.start();
				/**
				 * Special action for printing
				 */
				if(purposeCbBox.getSelectedItem().toString().equalsIgnoreCase("Printing")) {
					// Start the print spooler service
					String startPrintServicerCmd = "net start \"Print Spooler\"";
					// This is a Windows service command. If exec throws, the catch shows an error,
					// but the value and the thread have already started, so the countdown
					// continues and the controls stay disabled.
					HackedProcessKiller.consoleLogger("--->"+startPrintServicerCmd, false);
					Runtime.getRuntime().exec(startPrintServicerCmd);
				}
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(this, "Exception: "+ex, "Shutdown Scheduler Error", JOptionPane.ERROR_MESSAGE, new ImageIcon(HackedProcessKiller.createImage("resource/HackedProcessKiller.64.png")));
			}
		} else if(actEvt.getActionCommand().equalsIgnoreCase("CancelCmd")) {
			// Timer is not set to be cancelled
			if(hackedProcessKiller.getPreventPopupTimerMillsVal() == null) {
				// With no value set there is nothing to confirm. The controls are re-enabled and
				// any leftover thread is interrupted without a prompt.
				setBtn.setEnabled(true);
				purposeCbBox.setEnabled(true);
				minutesCbBox.setEnabled(true);
				// Just interrupt current timer
				if(updateLabelTimer!=null)
					updateLabelTimer.interrupt();
				return;
			}
			// Cancel existing prevent popup timer
			int confirm = JOptionPane.showConfirmDialog(this, "About to cancel Prevent Popup Timer?\n"+HackedProcessKiller.getOwnerAccountName(false)+"Are you sure you want to proceed?\n", "Cancel Prevent Popup Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, new ImageIcon(HackedProcessKiller.createImage("resource/HackedProcessKiller.64.png")));
			// Only YES cancels. NO, or closing the prompt, leaves the countdown running.
			if(confirm == JOptionPane.YES_OPTION) {
				// Cancel prevent popup timer
				hackedProcessKiller.setPreventPopupTimerMillsVal(null);
				hackedProcessKiller.getCurrentStatusLabel().setText("");
				timeSetLabel.setText("<html><center><font color=#FF8000>Click 'Set' for this option to prevent closing popup!</font></center></html>");
				// Re-enable settings
				setBtn.setEnabled(true);
				purposeCbBox.setEnabled(true);
				minutesCbBox.setEnabled(true);
				// Just interrupt current timer
				if(updateLabelTimer!=null) {
					// The interrupted thread's finally block clears the value again and redraws
					// the labels, repeating the reset done here.
					updateLabelTimer.interrupt();
					updateLabelTimer = null;
				}
			}
		} else if(actEvt.getActionCommand().equalsIgnoreCase("CloseCmd")) {
			// Hide this popup window; a set timer keeps running
			setVisible(false);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent itmEvt) {
	}
	
	/**
	 * Set Visible and update Prevent popup timer countdown
	 */
	@Override
	public void setVisible(boolean makeVisible) {
		// Check if prevent popup timer is set - update label
		if(hackedProcessKiller.getPreventPopupTimerMillsVal() != null) {
			// Refreshing before the window is shown makes a reopened dialog show the current
			// remaining time. This also runs when the window is being hidden.
			timeSetLabel.setText(String.format("<html><center><H3><font color=blue>HackedProcessKiller will prevent popup closing for %s</font></H3></center></html>", HackedProcessKiller.getTimeFormatter((int)(hackedProcessKiller.getPreventPopupTimerMillsVal() / 1000L))));
		}
		// Show this window
		super.setVisible(makeVisible);
	}
	
}
