package fam.utility.HackedProcessKiller;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * HackedProcessKiller main window - lists the running processes and kills the ones on the kill list
 */
public final class HackedProcessKiller extends JFrame implements ActionListener {
	private static final long serialVersionUID = 3068325624785465158L;

	/**
	 * Process table columns, in column order
	 */
	enum TableCellType { NAME, PID, MEMORY, DESCRIPTION, STATUS, TIMEKILLED }

	// Deleted by the shutdown timer, so finding it at start means the last session did not end there
	static File loginResumeAckFile = null;
	// Image names to kill, in lower case
	private Set<String> killList = new HashSet<>();
	private JLabel currentStatusLabel = new JLabel("", JLabel.CENTER);
	// Remaining prevent popup time in milliseconds, or null; the killer thread counts it down
	private volatile Long preventPopupTimerMillsVal = null;
	ProcessTableModel processTableModel = new ProcessTableModel();
	ShutdownTimerWindow shutdownTimerWindow = null;
	PreventClosingPopupWindow preventClosingPopupWindow = null;

	/**
	 * Table model over the latest scan's process list
	 */
	class ProcessTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 4068325624785465158L;
		private String[] columnNames = { "Image Name", "PID", "Mem Usage", "Description", "Kill Status", "Killed At" };
		private Class<?>[] columnClasses = { String.class, Integer.class, ProcessMemory.class, String.class, ProcessInfo.class, Long.class };
		private List<ProcessInfo> processList = new ArrayList<>();

		void setProcessList(List<ProcessInfo> aProcessList) {
			this.processList = aProcessList;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return processList.size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public Class<?> getColumnClass(int col) {
			return columnClasses[col];
		}

		@Override
		public Object getValueAt(int row, int col) {
			ProcessInfo processInfo = processList.get(row);
			switch (TableCellType.values()[col]) {
			case NAME:
				return processInfo.procName;
			case PID:
				return processInfo.procId;
			case MEMORY:
				return processInfo.mem;
			case DESCRIPTION:
				return processInfo.getDescription();
			case STATUS:
				return processInfo;
			default:
				return processInfo.lastKillTimeMs;
			}
		}
	}

	/**
	 * Thread that runs a kill pass about once a second and counts the prevent popup time down
	 */
	class ProcessKiller extends Thread {
		ProcessKiller() {
			setDaemon(true);
		}

		@Override
		public void run() {
			long lastPassMillis = System.currentTimeMillis();
			try {
				while (true) {
					long nowMillis = System.currentTimeMillis();
					countDownPreventPopupTimer(nowMillis - lastPassMillis);
					lastPassMillis = nowMillis;
					killHackedProcesses();
					Thread.sleep(1000L);
				}
			} catch (InterruptedException iex) {
			}
		}
	}

	/**
	 * Constructor
	 *
	 * @param killListFile - File with one process image name to kill per line
	 */
	public HackedProcessKiller(File killListFile) {
		super("HackedProcessKiller");
		this.setIconImage(createImage("resource/HackedProcessKiller.32.png"));
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Read the kill list, skipping blank lines
		try {
			for (String line : Files.readAllLines(killListFile.toPath())) {
				if (!line.trim().isEmpty())
					killList.add(line.trim().toLowerCase());
			}
		} catch (IOException ioex) {
			consoleLogger("Kill list not read, no process will be killed: " + ioex, true);
		}
		// Build process table
		JTable processTable = new JTable(processTableModel);
		processTable.setAutoCreateRowSorter(true);
		processTable.getColumnModel().getColumn(TableCellType.STATUS.ordinal()).setCellRenderer(new TableLabelCellRenderer(TableCellType.STATUS, JLabel.LEFT));
		processTable.getColumnModel().getColumn(TableCellType.TIMEKILLED.ordinal()).setCellRenderer(new TableTimeCellRenderer(JLabel.CENTER));
		// Build Command buttons Panel
		JButton shutdownTimerBtn = new JButton("Shutdown Timer");
		shutdownTimerBtn.setActionCommand("ShutdownTimerCmd");
		shutdownTimerBtn.addActionListener(this);
		JButton preventPopupBtn = new JButton("Prevent Closing Popup");
		preventPopupBtn.setActionCommand("PreventClosingPopupCmd");
		preventPopupBtn.addActionListener(this);
		JPanel actPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		actPanel.add(shutdownTimerBtn);
		actPanel.add(preventPopupBtn);
		// Add all panels to life
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(currentStatusLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(processTable), BorderLayout.CENTER);
		getContentPane().add(actPanel, BorderLayout.SOUTH);
		setSize(800, 600);
		setLocationRelativeTo(null);
		// The dialogs are reused, so a running countdown survives closing them
		shutdownTimerWindow = new ShutdownTimerWindow(this, "Shutdown Timer", "Schedule Computer Shutdown");
		preventClosingPopupWindow = new PreventClosingPopupWindow(this, "Prevent Closing Popup");
	}

	/**
	 * Load an image from the classpath, relative to this class
	 */
	static Image createImage(String path) {
		return new ImageIcon(HackedProcessKiller.class.getResource(path)).getImage();
	}

	/**
	 * Print a message to standard output, with the time when withTimestamp is set
	 */
	static void consoleLogger(String message, boolean withTimestamp) {
		System.out.println((withTimestamp ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " " : "") + message);
	}

	/**
	 * Format seconds as HH:MM:SS
	 */
	static String getTimeFormatter(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Account that runs this program, bare or as a line of a confirmation message
	 */
	static String getOwnerAccountName(boolean nameOnly) {
		String accountName = System.getProperty("user.name");
		return nameOnly ? accountName : "Computer owner account: " + accountName + "\n";
	}

	/**
	 * Run a command; when waitFor is set, collect its output lines and return its exit code
	 *
	 * @return exit code, 0 when not waiting, -1 when the command could not run
	 */
	static int executeCommand(String command, boolean waitFor, List<String> outputLines) {
		consoleLogger("--->" + command, false);
		try {
			Process process = Runtime.getRuntime().exec(command);
			if (!waitFor)
				return 0;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (outputLines != null)
						outputLines.add(line);
				}
			}
			return process.waitFor();
		} catch (Exception ex) {
			consoleLogger("executeCommand(x): " + ex, true);
			return -1;
		}
	}

	/**
	 * Run a custom command file when it exists
	 */
	static void executeCustomFileCmd(File cmdFile, boolean waitFor) {
		if (cmdFile.exists())
			executeCommand(cmdFile.getAbsolutePath(), waitFor, null);
		else
			consoleLogger("No custom command file: " + cmdFile.getAbsolutePath(), true);
	}

	JLabel getCurrentStatusLabel() {
		return currentStatusLabel;
	}

	Long getPreventPopupTimerMillsVal() {
		return preventPopupTimerMillsVal;
	}

	synchronized void setPreventPopupTimerMillsVal(Long millis) {
		this.preventPopupTimerMillsVal = millis;
	}

	/**
	 * Subtract the elapsed time from a running prevent popup timer
	 */
	synchronized void countDownPreventPopupTimer(long elapsedMillis) {
		if (preventPopupTimerMillsVal != null && preventPopupTimerMillsVal > 0L)
			preventPopupTimerMillsVal -= elapsedMillis;
	}

	/**
	 * One pass: list the running processes, kill the ones on the kill list unless popups are kept
	 * open, and show the list
	 */
	void killHackedProcesses() {
		List<String> outputLines = new ArrayList<>();
		executeCommand("tasklist /v /fo csv /nh", true, outputLines);
		final List<ProcessInfo> processList = parseProcessList(outputLines);
		Long preventPopupMillis = getPreventPopupTimerMillsVal();
		if (preventPopupMillis == null || preventPopupMillis <= 0L) {
			for (ProcessInfo processInfo : processList) {
				if (processInfo.isDefKillList) {
					processInfo.setLastKill(executeCommand("taskkill /F /PID " + processInfo.procId, true, null) == 0);
					consoleLogger((processInfo.isLastKillCompleted() ? "Killed: " : "Kill failed: ") + processInfo.getProcessInfoDescription(), true);
				}
			}
		}
		SwingUtilities.invokeLater(() -> processTableModel.setProcessList(processList));
	}

	/**
	 * Parse tasklist CSV lines into a sorted process list; a line that does not parse is skipped
	 */
	List<ProcessInfo> parseProcessList(List<String> csvLines) {
		List<ProcessInfo> processList = new ArrayList<>();
		for (String csvLine : csvLines) {
			try {
				// "Image Name","PID","Session Name","Session#","Mem Usage","Status","User Name","CPU Time","Window Title"
				String[] fields = csvLine.trim().replaceAll("^\"|\"$", "").split("\",\"");
				ProcessInfo processInfo = new ProcessInfo(fields[0], Integer.valueOf(fields[1]), new ProcessMemory(fields[4]), fields[8]);
				processInfo.isDefKillList = killList.contains(processInfo.procName.toLowerCase());
				processList.add(processInfo);
			} catch (Exception ex) {
				consoleLogger("Skipped tasklist line: " + csvLine + " (" + ex + ")", true);
			}
		}
		Collections.sort(processList);
		return processList;
	}

	/**
	 * Warn when the last session did not end through the shutdown timer, else create the ack file
	 */
	void checkLoginResumed() {
		if (loginResumeAckFile.exists()) {
			String lastAcknowledged = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(loginResumeAckFile.lastModified()));
			new LoginResumeAcknowledgeWindow(this, "Login Resumed", "Login resumed for " + getOwnerAccountName(true) + "!", "Last acknowledged: " + lastAcknowledged + "\nClick OK to acknowledge.").setVisible(true);
		} else {
			stampLoginResumeAckFile();
		}
	}

	/**
	 * Acknowledge a resumed login by stamping the ack file with the current time
	 */
	void loginResumedAcknowledge() {
		stampLoginResumeAckFile();
		consoleLogger("Login resumed acknowledged by " + getOwnerAccountName(true), true);
	}

	private static void stampLoginResumeAckFile() {
		try {
			loginResumeAckFile.createNewFile();
			loginResumeAckFile.setLastModified(System.currentTimeMillis());
		} catch (IOException ioex) {
			consoleLogger("Login resume ack file not written: " + ioex, true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent actEvt) {
		if (actEvt.getActionCommand().equalsIgnoreCase("ShutdownTimerCmd")) {
			shutdownTimerWindow.setVisible(true);
		} else if (actEvt.getActionCommand().equalsIgnoreCase("PreventClosingPopupCmd")) {
			preventClosingPopupWindow.setVisible(true);
		}
	}

	public static void main(String[] args) {
		loginResumeAckFile = new File("HackedProcessKiller.loginresume.ack");
		SwingUtilities.invokeLater(() -> {
			HackedProcessKiller hackedProcessKiller = new HackedProcessKiller(new File("HackedProcessKiller.killlist.txt"));
			hackedProcessKiller.setVisible(true);
			hackedProcessKiller.checkLoginResumed();
			hackedProcessKiller.new ProcessKiller().start();
		});
	}
}
