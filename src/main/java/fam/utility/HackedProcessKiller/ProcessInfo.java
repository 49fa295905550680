package fam.utility.HackedProcessKiller;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Internal class - Process Info Data structure
 */
final class ProcessInfo implements Comparable<ProcessInfo> {
	// Process data fields
	public String procName = null;
	public Integer procId = null;
	public ProcessMemory mem = null;
	public String procTitle = "";
	public boolean lastKill = false;
	public boolean isDefKillList = false;
	/**
	 * -1 means no kill attempt has been recorded. The getters below treat any value under 1 as
	 * never killed and return an empty string.
	 */
	public long lastKillTimeMs = -1L;
	private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("MM/dd HH:mm:ss");
	private static SimpleDateFormat fullDateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	/**
	 * Constructor for Process Information
	 * 
	 * @param procName - Process image name
	 * @param procId - Process ID
	 * @param mem - Process Memory usages
	 * @param procTitle - Process window title
	 */
	public ProcessInfo(String procName, Integer procId, ProcessMemory mem, String procTitle) {
		this.procName = procName;
		this.procId = procId;
		this.mem = mem;
		this.procTitle = procTitle;
	}

	/* 
	 * Compare two processes by name
	 */
	@Override
	public int compareTo(ProcessInfo prcDesc) {
		// Orders by image name ignoring case, so "Chrome.exe" and "chrome.exe" compare equal. A
		// null name on either side throws.
		return this.procName.compareToIgnoreCase(prcDesc.procName);
	}

	/**
	 * Internal getter - get process full information with name, Id and Memory
	 */
	public String getProcessInfoDescription() {
		// Process Info description combination class String fields
		return procName + "; " + procId + "; " + mem;
	}

	/**
	 * Set last kill satus for this process
	 * @param isCompleted - If process is closed successfully
	 */
	public void setLastKill(boolean isCompleted) {
		this.lastKill = isCompleted;
		// Stamped on every attempt, pass or fail, so the stored time is always the latest attempt.
		this.lastKillTimeMs = System.currentTimeMillis();
	}

	/**
	 * Check if process have a complete kill
	 * 
	 * @return boolean - If last kill value is completely killed the process
	 */
	public boolean isLastKillCompleted() {
		return this.lastKill;
	}

	/**
	 * Getter for last kill status
	 * @return - Pass/fail marker with last kill time, or empty if never killed
	 */
	public String getLastKillStatus() {
		if(lastKillTimeMs < 1L)
			return "";
		// The result is "[P]:" for a completed kill or "[F]:" for a failed one, followed by the
		// time in MM/dd HH:mm:ss form.
		return (lastKill?"[P]:":"[F]:")+dateTimeFormatter.format(new Date(lastKillTimeMs));
	}
	public String getLastKillTimestamp() {
		if(lastKillTimeMs < 1L)
			return "";
		return fullDateFormatter.format(new Date(lastKillTimeMs));
	}
	/**
	 * Getter to show user if process name is known to HackedProcessKiller
	 * 
	 * @return - Return user friendly title for selected Process image name
	 */
	public String getDescription() {
		// Use process title when it is meaningful
		if(procTitle != null && !procTitle.trim().isEmpty() && !procTitle.trim().equalsIgnoreCase("N/A") && !procTitle.trim().equalsIgnoreCase("NONE"))
			return procTitle;
		// Reached only when the title is null, blank, "N/A" or "NONE" (any case, spaces ignored).
		// A usable title is returned untrimmed. Name checks ignore case.
		if(procName != null && procName.equalsIgnoreCase("explorer.exe"))
			return "Windows File/Folder Explorer";
		// Friendly names for other known processes
		if(procName != null && procName.equalsIgnoreCase("dllhost.exe"))
			return "Windows Dynamic Link Library Host";
		if(procName != null && procName.equalsIgnoreCase("chrome.exe"))
			return "Google Chrome Web Browser";
		if(procName != null && procName.equalsIgnoreCase("iexplorer.exe"))
			return "Windows Internet Explorer";
		// Unknown process name - just return process name
		// When no name matches, the image name is returned as is, which may be null.
		return procName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return procName;
	}

}
