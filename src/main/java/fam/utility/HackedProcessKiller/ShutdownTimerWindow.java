/*
 * Builds a non-modal dialog where the user picks hours and minutes, previews the resulting
 * shutdown clock time, and arms a background thread that shuts the computer down. Combo-box
 * changes call calculateShutdownTime to refresh the preview. The Set button calls it again with
 * validation, stores the delay in timerShutdownMillis and the formatted time in
 * timerShutdownTextFormat, then starts ShutdownTimer, which reads both fields. Cancel interrupts
 * that thread after confirmation and restores the controls, while Close only hides the dialog and
 * leaves any armed timer running and able to show it again.
 */
package fam.utility.HackedProcessKiller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

class ShutdownTimerWindow extends JDialog
	implements ActionListener, ItemListener {
	private static final long serialVersionUID = 2068325624785465158L;
	private String warningText = "";
	private JLabel label = null;
	private JComboBox hrComboBox = null;
	private JComboBox minComboBox = null;
	private JLabel timeShutdownLabel = null;
	private JButton setButton = null;
	private JButton cancelButton = null;
	/**
	 * Delay in milliseconds from the moment Set was pressed; 0 means no shutdown is armed.
	 */
	private long timerShutdownMillis = 0;
	/**
	 * Shutdown clock time as yyyy/MM/dd HH:mm:ss, shared by the preview label, the parent's status
	 * label and the timer thread's log line.
	 */
	private String timerShutdownTextFormat = "";
	/**
	 * Non-null only while a timer started by Set has not been cancelled; Cancel uses it to decide
	 * whether to ask for confirmation.
	 */
	private ShutdownTimer shutdownTimer = null;
	private HackedProcessKiller hackedProcessKiller = null;

	/**
	 * Sleeps through the delay in three steps so the dialog pops up with three minutes and with
	 * one minute left, then runs the logoff command file and the forced shutdown command.
	 */
	class ShutdownTimer extends Thread {
		private ShutdownTimerWindow shutdownTimerWindow = null;

		ShutdownTimer(ShutdownTimerWindow aShutdownTimerWindow) {
			this.shutdownTimerWindow = aShutdownTimerWindow;
		}

		@Override
		public void run() {
			try {
				// Checked once on entry; Cancel also resets the field to 0, but only the interrupt
				// stops a sleep that is already under way.
				if (timerShutdownMillis > 0) {
					// Set only accepts delays of at least 5 minutes, so the first sleep below is
					// never shorter than 120000 ms: 5 minutes gives 300000 - 180000 = 120000.
					HackedProcessKiller.consoleLogger("Your Computer is set to Auto Shutdown at: "
							+ timerShutdownTextFormat, true);
					// wait until 3 minutes before shutdown
					Thread.sleep(timerShutdownMillis - 180000);
					// Shows the dialog again as a three-minute warning, even if the user closed
					// it.
					this.shutdownTimerWindow.setVisible(true);
					// 2 minutes
					Thread.sleep(120000);
					// Second warning, with one minute left.
					this.shutdownTimerWindow.setVisible(true);
					// 1 minute
					Thread.sleep(60000);
					// run cmd exists then call it before shutdown
					HackedProcessKiller.executeCustomFileCmd(
							new File("HackedProcessKiller.logoff.cmd"), true);
					// shutdown computer
					HackedProcessKiller.executeCommand(
							"shutdown /F /s", false, null);
					// clean up

					if (HackedProcessKiller.loginResumeAckFile != null && 
						HackedProcessKiller.loginResumeAckFile.exists()) {
						// Runs only after the shutdown command has been issued, and only when the
						// ack file is set and present.
						HackedProcessKiller.loginResumeAckFile.delete();
					}
					Thread.sleep(1000);
				}

			} catch (InterruptedException ex) {
				// Cancel interrupts the thread, so whichever sleep is running ends here and no
				// command runs.
				System.out
						.println("ShutdownTimer.run(): Auto Shutdown Computer has been cancelled!");
			} catch (Exception ex) {
				System.out.println("ShutdownTimer.run(): " + ex);
			}
		}
	}

	/**
	 * Builds the layout only; nothing is scheduled until Set is pressed. Newlines in the message
	 * become <br> because the label renders it as HTML.
	 */
	public ShutdownTimerWindow(HackedProcessKiller parent, String title,
			String message) {
		super(parent, title, false);
		this.hackedProcessKiller = parent;
		setIconImage(HackedProcessKiller
				.createImage("resource/HackedProcessKiller.32.png"));

		// message text
		this.warningText = message.replaceAll("\n", "<br>");
		JPanel mainPanel = new JPanel(new BorderLayout());
		label = new JLabel("<html><H2><center>" + this.warningText
				+ "</H2></center></html>"); //$NON-NLS-1$
		label.setForeground(Color.RED);
		JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		msgPanel.add(label);

		// timer setting
		Vector<Integer> hrsList = new Vector<Integer>();
		// Hours run from 0 to 72 inclusive (73 entries) and minutes from 0 to 59. The largest
		// choice, 72 h 59 min, stays well inside the int range in calculateShutdownTime.
		for (int i = 0; i <= 72; i++) {
			hrsList.add(i);
		}
		Vector<Integer> minList = new Vector<Integer>();
		for (int i = 0; i < 60; i++) {
			minList.add(i);
		}
		JPanel timerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
		hrComboBox = new JComboBox(hrsList);
		hrComboBox.setPreferredSize(new Dimension(39, 20));
		hrComboBox.setSelectedItem(0);
		// Each listener makes any selection change refresh the preview label through
		// itemStateChanged.
		hrComboBox.addItemListener(this);
		minComboBox = new JComboBox(minList);
		minComboBox.addItemListener(this);
		// The default choice is 0 h 45 min, which passes the 5-minute minimum.
		minComboBox.setSelectedItem(45);
		minComboBox.setPreferredSize(new Dimension(39, 20));
		timerPanel.add(new JLabel("Shutdown in: ")); //$NON-NLS-1$
		timerPanel.add(this.hrComboBox);
		timerPanel.add(new JLabel("hours and ")); //$NON-NLS-1$
		timerPanel.add(this.minComboBox);
		timerPanel.add(new JLabel("minutes")); //$NON-NLS-1$
		// shutdown at time
		this.timeShutdownLabel = new JLabel(
				"<html><center><font color=#FF8000>Set hours and minutes to schedule Computer shutdown!</font></center></html>"); //$NON-NLS-1$
		JPanel shdwnAtTimePanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
				1, 1));
		shdwnAtTimePanel.add(this.timeShutdownLabel);

		JPanel mainTimePanel = new JPanel(new BorderLayout(2, 2));
		mainTimePanel.add(timerPanel, BorderLayout.CENTER);
		mainTimePanel.add(shdwnAtTimePanel, BorderLayout.SOUTH);

		// action buttons
		setButton = new JButton("Set"); //$NON-NLS-1$
		setButton.setActionCommand("SetCmd"); //$NON-NLS-1$
		setButton.addActionListener(this);
		cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.setActionCommand("CancelCmd"); //$NON-NLS-1$
		cancelButton.addActionListener(this);
		JButton closeBtn = new JButton("Close"); //$NON-NLS-1$
		closeBtn.setActionCommand("CloseCmd"); //$NON-NLS-1$
		closeBtn.addActionListener(this);

		JPanel actPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		actPanel.add(setButton);
		actPanel.add(cancelButton);
		actPanel.add(closeBtn);

		mainPanel.add(msgPanel, BorderLayout.NORTH);
		mainPanel.add(mainTimePanel, BorderLayout.CENTER);
		mainPanel.add(new JSeparator(), BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(actPanel, BorderLayout.SOUTH);

		setSize(375, 184);
		setLocationRelativeTo(this.hackedProcessKiller);
		setResizable(false);
	}

	/**
	 * Calculate Shutdown time value and return delay time in milliseconds.
	 * 
	 * @param isConfirmedAction
	 *            Indicate if process is confirmed or view only.
	 * @param timerValidation
	 *            When true, an invalid timer setting is rethrown as a
	 *            RuntimeException; otherwise it is ignored.
	 * @return long value representing time in milliseconds from current time.
	 */
	private long calculateShutdownTime(boolean isConfirmedAction,
			boolean timerValidation) {
		// Stays 0 when the setting is rejected and the error is swallowed, so preview callers get
		// 0 for an invalid choice.
		long retDelayMs = 0;
		int hours = (Integer) this.hrComboBox.getSelectedItem();
		int minutes = (Integer) this.minComboBox.getSelectedItem();

		try {
			// Anything under 5 minutes in total is rejected: 0 h 4 min fails, while 0 h 5 min and
			// 1 h 0 min pass.
			if (hours <= 0 && minutes < 5) { // invalid setting
				throw new Exception("ERROR: Timer settings is too short!"); //$NON-NLS-1$
			}
			// Example: 1 h 30 min gives (60 + 30) * 60 * 1000 = 5,400,000 ms. The 1000L makes the
			// last multiplication long.
			retDelayMs = (hours * 60 + minutes) * 60 * 1000L;
			// update shutdown display
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis() + retDelayMs);
			int dayOfMon = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence the + 1.
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);
			int calHrs = cal.get(Calendar.HOUR_OF_DAY);
			int calMns = cal.get(Calendar.MINUTE);
			int calSes = cal.get(Calendar.SECOND);
			this.timerShutdownTextFormat = String.format(
					"%04d/%02d/%02d %02d:%02d:%02d", year, month, dayOfMon, //$NON-NLS-1$
					calHrs, calMns, calSes);
			// Set uses the confirmed wording; combo-box changes use the preview wording.
			if (isConfirmedAction) {
				this.timeShutdownLabel
						.setText(String
								.format("<html><center><H3><font color=blue>Computer will be shutdown at: %s</font></H3></center></html>", //$NON-NLS-1$
										this.timerShutdownTextFormat));
			} else {
				this.timeShutdownLabel
						.setText(String
								.format("<html><center><H3><font color=green>Click 'OK' to set shutdown at ->: %s</font></H3></center></html>", //$NON-NLS-1$
										this.timerShutdownTextFormat));
			}
		} catch (Exception ex) {
			// Set passes true so actionPerformed can catch the failure and report it. Preview
			// calls pass false, which leaves the label as it was.
			if (timerValidation) {
				throw new RuntimeException(ex);
			}
		}
		return retDelayMs;
	}

	public void setWarningText(String warnText) {
		// Unlike the constructor, this wraps the new text without the H2 heading.
		this.warningText = warnText.replaceAll("\n", "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
		this.label
				.setText("<html><center>" + this.warningText + "</center></html>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Set clears the old delay first so a rejected setting leaves 0. It then arms a new timer
		// and locks the inputs so the running timer's settings cannot be changed.
		if (e.getActionCommand().equalsIgnoreCase("SetCmd")) { //$NON-NLS-1$
			try {
				// reset
				this.timerShutdownMillis = 0;
				// calculate shutdown time
				this.timerShutdownMillis = calculateShutdownTime(true, true);
				shutdownTimer = new ShutdownTimer(this);
				shutdownTimer.start();
				// update user interface
				this.hackedProcessKiller
						.getCurrentStatusLabel()
						.setText(
								"<html><center><font color=red>Your Computer is set to Auto Shutdown at "
										+ this.timerShutdownTextFormat
										+ "</font></center></html>"); //$NON-NLS-1$
				this.setButton.setEnabled(false);
				this.hrComboBox.setEnabled(false);
				this.minComboBox.setEnabled(false);
			} catch (Exception ex) {
				// Reached when calculateShutdownTime rejects the setting, before any thread has
				// been started.
				JOptionPane.showMessageDialog(this, "Exception: " + ex, "Shutdown Scheduler Error", JOptionPane.ERROR_MESSAGE, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						new ImageIcon(
								HackedProcessKiller
										.createImage("resource/HackedProcessKiller.64.png"))); //$NON-NLS-1$
			}
		} else if (e.getActionCommand().equalsIgnoreCase("CancelCmd")) { //$NON-NLS-1$
			// With no armed timer, this only unlocks the controls and asks for no confirmation.
			if (shutdownTimer == null) {
				this.timerShutdownMillis = 0;
				this.setButton.setEnabled(true);
				this.hrComboBox.setEnabled(true);
				this.minComboBox.setEnabled(true);
				return;
			}
			// Prompt user to confirm canceling Shutdown
			int confirm = JOptionPane
					.showConfirmDialog(
							this,
							"About to cancel scheduled shutdown computer?\n"
									+ HackedProcessKiller
											.getOwnerAccountName(false)
									+ "Are you sure you want to proceed?\n", "Cancel Shutdown Scheduler Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							new ImageIcon(
									HackedProcessKiller
											.createImage("resource/HackedProcessKiller.64.png"))); //$NON-NLS-1$
			if (confirm == JOptionPane.YES_OPTION) {
				// reset values
				this.timerShutdownMillis = 0;
				try {
					// Wakes the timer thread from its sleep, which ends its run before any command
					// executes.
					shutdownTimer.interrupt();
				} catch (Exception ex) {
					/* ignore */
				}
				// Cleared so that a later Cancel takes the no-timer branch.
				shutdownTimer = null;
				// Update UI logger & buttons
				this.hackedProcessKiller.getCurrentStatusLabel().setText(""); //$NON-NLS-1$
				this.timeShutdownLabel
						.setText("<html><center><font color=#FF8000>Set hours and minutes to schedule Computer shutdown!</font></center></html>"); //$NON-NLS-1$
				this.setButton.setEnabled(true);
				this.hrComboBox.setEnabled(true);
				this.minComboBox.setEnabled(true);
			}
		} else if (e.getActionCommand().equalsIgnoreCase("CloseCmd")) { //$NON-NLS-1$
			// Only hides the dialog; an armed timer keeps running and shows it again at its
			// warnings.
			setVisible(false);
		}
	}

	/**
	 * JComboBox reports both the deselected and the newly selected item, so this usually runs
	 * twice per change, and both runs compute the same preview.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// e.getItem() will be an Integer representing time values
		calculateShutdownTime(false, false);
	}

}
