/*
 * Drives HackedProcessKiller and its dialogs directly, building each frame from a kill list
 * written to a temporary file and never calling main. Helpers start renamed copies of sleep as
 * target processes, poll a condition for about ten seconds, search Swing component trees, and fire
 * action commands on the event thread. The tests cover the kill pass, the prevent popup countdown,
 * the printing option, the shutdown timer limit, the login resume file and the listing rules.
 * Every started process is recorded and forcibly ended after each test, so none outlives it.
 */
package fam.utility.HackedProcessKiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each feature of HackedProcessKiller through its own classes, with the stand-ins in stubs/ on PATH
 */
public class HackedProcessKillerTest {
	/**
	 * Holds the kill list files, the sleep copies and the ack file; JUnit deletes it after each
	 * test.
	 */
	@Rule
	public TemporaryFolder tempFolder = new TemporaryFolder();
	/**
	 * Every process startProcess launched, so endProcesses can also end ones a kill pass left
	 * running, such as innocent.exe.
	 */
	private List<Process> processes = new ArrayList<>();

	@After
	public void endProcesses() {
		// Runs after each test; destroyForcibly has no effect on a process taskkill already ended.
		for (Process process : processes)
			process.destroyForcibly();
	}

	/** Start a copy of sleep under the given image name */
	private Process startProcess(String imageName) throws Exception {
		File image = new File(tempFolder.getRoot(), imageName);
		// The copy carries the chosen image name, so the process is listed under that name and can
		// match the kill list.
		Files.copy(new File("/bin/sleep").toPath(), image.toPath());
		// Files.copy is not asked to keep attributes, so the copy is made runnable here.
		image.setExecutable(true);
		// Sleeping 60 seconds keeps the target alive longer than any wait in these tests.
		Process process = new ProcessBuilder(image.getPath(), "60").start();
		processes.add(process);
		return process;
	}

	private HackedProcessKiller newWindow(String killList) throws Exception {
		File killListFile = tempFolder.newFile();
		Files.write(killListFile.toPath(), killList.getBytes());
		// The constructor reads the kill list once, so later changes to the file do not reach this
		// window.
		return new HackedProcessKiller(killListFile);
	}

	private static void waitUntil(BooleanSupplier condition) throws Exception {
		// Up to 100 polls at 100 ms; the final assert makes a timeout fail the test instead of
		// returning quietly.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100L);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Depth-first in layout order, so get(0) is the first matching component and the tests rely on
	 * that order.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				found.add(type.cast(component));
			if (component instanceof Container)
				found.addAll(find((Container) component, type));
		}
		return found;
	}

	/** Wait for a shown JOptionPane dialog with this title and return its pane */
	private static JOptionPane waitForOptionPane(String title) throws Exception {
		// One-element array because a lambda can only set a captured local through a holder.
		JDialog[] dialog = new JDialog[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle()))
					dialog[0] = (JDialog) window;
			return dialog[0] != null;
		});
		return find(dialog[0].getContentPane(), JOptionPane.class).get(0);
	}

	private static void perform(ActionListener listener, String command) {
		// invokeLater rather than invokeAndWait, because the action may open a modal dialog that
		// would block the caller until closed.
		SwingUtilities.invokeLater(() -> listener.actionPerformed(new ActionEvent(listener, ActionEvent.ACTION_PERFORMED, command)));
	}

	private static LoginResumeAcknowledgeWindow shownLoginResumed(HackedProcessKiller hackedProcessKiller) {
		// checkLoginResumed passes the frame as owner, so the dialog is found among the owned
		// windows; a hidden one counts as none.
		for (Window window : hackedProcessKiller.getOwnedWindows())
			if (window instanceof LoginResumeAcknowledgeWindow && window.isShowing())
				return (LoginResumeAcknowledgeWindow) window;
		return null;
	}

	@Test
	public void killPassEndsOnlyProcessesOnTheKillList() throws Exception {
		Process hacked = startProcess("hacked.exe");
		Process innocent = startProcess("innocent.exe");
		// Blank lines are skipped and both the list entry and the image name are lowercased, so
		// HACKED.EXE matches hacked.exe.
		HackedProcessKiller hackedProcessKiller = newWindow("\nHACKED.EXE\n\n");

		// Called on the test thread; no killer thread is started, and with the timer null the pass
		// kills.
		hackedProcessKiller.killHackedProcesses();

		assertTrue(hacked.waitFor(5, TimeUnit.SECONDS));
		assertTrue(innocent.isAlive());
		HackedProcessKiller.ProcessTableModel model = hackedProcessKiller.processTableModel;
		// setProcessList is queued with invokeLater, so the rows appear only after the event
		// thread runs it.
		waitUntil(() -> model.getRowCount() > 0);
		ProcessInfo hackedRow = null;
		for (int row = 0; row < model.getRowCount(); row++)
			if ("hacked.exe".equals(model.getValueAt(row, HackedProcessKiller.TableCellType.NAME.ordinal())))
				hackedRow = (ProcessInfo) model.getValueAt(row, HackedProcessKiller.TableCellType.STATUS.ordinal());
		assertNotNull(hackedRow);
		// The test expects a successful taskkill to mark the status [P]:, against [F]: after a
		// failure.
		assertTrue(hackedRow.getLastKillStatus().startsWith("[P]:"));
	}

	@Test
	public void preventPopupKeepsListedProcessAliveUntilCountdownEnds() throws Exception {
		Process hacked = startProcess("hacked.exe");
		HackedProcessKiller hackedProcessKiller = newWindow("hacked.exe");
		PreventClosingPopupWindow window = hackedProcessKiller.preventClosingPopupWindow;
		// The test expects System Settings to set 15 minutes, 900000 ms.
		find(window.getContentPane(), JComboBox.class).get(0).setSelectedItem("System Settings");
		JButton setButton = find(window.getContentPane(), JButton.class).get(0);

		perform(window, "SetCmd");

		// A disabled Set button is taken as the sign that the timer is running.
		waitUntil(() -> !setButton.isEnabled());
		assertEquals(Long.valueOf(15 * 60 * 1000L), hackedProcessKiller.getPreventPopupTimerMillsVal());
		assertTrue(hackedProcessKiller.getCurrentStatusLabel().getText().contains("00:15:00"));
		hackedProcessKiller.killHackedProcesses();
		// While the timer is above zero the pass skips every kill, so the process is still alive
		// after one second.
		assertFalse(hacked.waitFor(1, TimeUnit.SECONDS));
		// The killer thread's countdown runs the time out
		hackedProcessKiller.countDownPreventPopupTimer(15 * 60 * 1000L);
		// 900000 minus 900000 leaves 0; the test expects the value then to be cleared to null and
		// the button enabled again.
		waitUntil(() -> hackedProcessKiller.getPreventPopupTimerMillsVal() == null && setButton.isEnabled());
		assertEquals("", hackedProcessKiller.getCurrentStatusLabel().getText());
	}

	@Test
	public void preventPopupForPrintingStartsPrintSpooler() throws Exception {
		File hostLog = new File("stubs/host.log");
		// Deleting the log first keeps output from an earlier run from passing the check.
		hostLog.delete();
		HackedProcessKiller hackedProcessKiller = newWindow("hacked.exe");
		PreventClosingPopupWindow window = hackedProcessKiller.preventClosingPopupWindow;
		find(window.getContentPane(), JComboBox.class).get(0).setSelectedItem("Printing");

		perform(window, "SetCmd");

		waitUntil(() -> hostLog.exists() && hostLog.length() > 0);
		assertTrue(new String(Files.readAllBytes(hostLog.toPath())).contains("net start \"Print Spooler\""));
		// Clears the timer so no prevent popup time stays set after the test.
		hackedProcessKiller.setPreventPopupTimerMillsVal(null);
	}

	@Test
	public void shutdownTimerRefusesUnderFiveMinutesAndCancels() throws Exception {
		HackedProcessKiller hackedProcessKiller = newWindow("hacked.exe");
		ShutdownTimerWindow window = hackedProcessKiller.shutdownTimerWindow;
		List<JComboBox> comboBoxes = find(window.getContentPane(), JComboBox.class);
		comboBoxes.get(0).setSelectedItem(0);
		// 0 and 4 fall under the five minute limit, so an error dialog appears and the status
		// label stays empty.
		comboBoxes.get(1).setSelectedItem(4);

		perform(window, "SetCmd");
		JOptionPane error = waitForOptionPane("Shutdown Scheduler Error");
		// Setting the value closes the option pane's dialog; invokeAndWait makes sure that is done
		// before the label is checked.
		SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
		assertEquals("", hackedProcessKiller.getCurrentStatusLabel().getText());

		// 5 meets the limit, so the status label reports the shutdown time.
		comboBoxes.get(1).setSelectedItem(5);
		perform(window, "SetCmd");
		waitUntil(() -> hackedProcessKiller.getCurrentStatusLabel().getText().contains("Your Computer is set to Auto Shutdown at"));

		perform(window, "CancelCmd");
		JOptionPane confirm = waitForOptionPane("Cancel Shutdown Scheduler Confirmation");
		// YES confirms the cancel, after which the status label is expected to be cleared.
		SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.YES_OPTION));
		waitUntil(() -> hackedProcessKiller.getCurrentStatusLabel().getText().isEmpty());
	}

	@Test
	public void loginResumedIsShownAndAcknowledged() throws Exception {
		// Points the static ack file into the temporary folder, away from the working-directory
		// file main uses.
		HackedProcessKiller.loginResumeAckFile = new File(tempFolder.getRoot(), "HackedProcessKiller.loginresume.ack");
		HackedProcessKiller hackedProcessKiller = newWindow("hacked.exe");
		// A first start creates the file and shows nothing
		SwingUtilities.invokeAndWait(hackedProcessKiller::checkLoginResumed);
		assertTrue(HackedProcessKiller.loginResumeAckFile.exists());
		assertNull(shownLoginResumed(hackedProcessKiller));
		// An older time makes the later restamp visible through lastModified.
		HackedProcessKiller.loginResumeAckFile.setLastModified(1500000000000L);

		SwingUtilities.invokeAndWait(hackedProcessKiller::checkLoginResumed);

		LoginResumeAcknowledgeWindow loginResumed = shownLoginResumed(hackedProcessKiller);
		assertNotNull(loginResumed);
		// Clicking the dialog's first button acknowledges; the dialog closes and the file is
		// stamped with the current time.
		SwingUtilities.invokeAndWait(find(loginResumed.getContentPane(), JButton.class).get(0)::doClick);
		assertFalse(loginResumed.isShowing());
		assertTrue(HackedProcessKiller.loginResumeAckFile.lastModified() > System.currentTimeMillis() - 60000L);
	}

	@Test
	public void rulesOfProcessListing() throws Exception {
		// Memory units, with sizes over 2 GB ordered by size
		assertEquals(12345000L, new ProcessMemory("12,345 K").memSize.longValue());
		assertEquals(2000000L, new ProcessMemory("2 M").memSize.longValue());
		assertEquals(3000000000L, new ProcessMemory("3 G").memSize.longValue());
		assertEquals(0L, new ProcessMemory("N/A").memSize.longValue());
		// Compared by size, 3,000,000 K above 12 K, not by text.
		assertTrue(new ProcessMemory("3,000,000 K").compareTo(new ProcessMemory("12 K")) > 0);
		// Descriptions and kill status
		assertEquals("Windows File/Folder Explorer", new ProcessInfo("Explorer.EXE", 1, null, " n/a ").getDescription());
		assertEquals("My Title", new ProcessInfo("explorer.exe", 1, null, "My Title").getDescription());
		assertEquals("unknown.exe", new ProcessInfo("unknown.exe", 1, null, "").getDescription());
		ProcessInfo processInfo = new ProcessInfo("hacked.exe", 7, new ProcessMemory("1 K"), "N/A");
		assertEquals("", processInfo.getLastKillStatus());
		assertEquals("hacked.exe; 7; 1 K", processInfo.getProcessInfoDescription());
		processInfo.setLastKill(false);
		assertTrue(processInfo.getLastKillStatus().startsWith("[F]:"));
		// Countdown format
		assertEquals("00:15:00", HackedProcessKiller.getTimeFormatter(900));
		assertEquals("01:30:05", HackedProcessKiller.getTimeFormatter(5405));
		// tasklist lines: unparsable ones are skipped, the rest sorted and matched to the kill list
		List<ProcessInfo> processList = newWindow("Hacked.exe").parseProcessList(Arrays.asList(
				"\"zeta.exe\",\"12\",\"Console\",\"1\",\"1,024 K\",\"Running\",\"me\",\"0:00:00\",\"Zeta, the title\"",
				"garbage",
				"\"bad.exe\",\"N/A\",\"Console\",\"1\",\"1 K\",\"Running\",\"me\",\"0:00:00\",\"N/A\"",
				"\"HACKED.exe\",\"34\",\"Console\",\"1\",\"2,048 K\",\"Running\",\"me\",\"0:00:00\",\"N/A\""));
		assertEquals(2, processList.size());
		assertEquals("HACKED.exe; 34; 2,048 K", processList.get(0).getProcessInfoDescription());
		// The kill list entry Hacked.exe and the image name HACKED.exe both lowercase to
		// hacked.exe.
		assertTrue(processList.get(0).isDefKillList);
		assertEquals("Zeta, the title", processList.get(1).getDescription());
		assertFalse(processList.get(1).isDefKillList);
	}
}
