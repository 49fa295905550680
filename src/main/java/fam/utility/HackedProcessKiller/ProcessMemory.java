package fam.utility.HackedProcessKiller;

/**
 * Internal class - Process Memory Data structure
 */
final class ProcessMemory implements Comparable<ProcessMemory> {
	// Memory data fields
	String memText = "";
	Long memSize = 0L;
	
	/**
	 * Constructor for Process Memory
	 * 
	 * @param text - Process memory string to created process memory data
	 */
	public ProcessMemory(String text) {
		// Update memory data fields
		this.memText = text;
		// Based on the unit suffix parse memory value
		if (text.trim().endsWith("K")) {
			// Units are decimal: "12,345 K" becomes 12345 * 1000 = 12,345,000. Commas are
			// stripped, and text that still won't parse throws NumberFormatException. Text without
			// a K, M or G suffix keeps a size of 0.
			memSize = Long.parseLong(text.trim().replaceAll("K", "").trim().replaceAll(",", "")) * 1000;
		} else if(text.trim().endsWith("M")) {
			memSize = Long.parseLong(text.trim().replaceAll("M", "").trim().replaceAll(",", "")) * 1000 * 1000;
		} else if (text.trim().endsWith("G")) {
			memSize = Long.parseLong(text.trim().replaceAll("G", "").trim().replaceAll(",", "")) * 1000 * 1000 * 1000;
		}
	}
	
	/* 
	 * Compare two parsed memories for the processes found
	 */
	@Override
	public int compareTo(ProcessMemory prcMemDesc) {
		// Orders by parsed size only, so text that was not parsed sorts as 0.
		return this.memSize.compareTo(prcMemDesc.memSize);
	}
	
	/* 
	 * Show memory as the original text
	 */
	@Override
	public String toString() {
		return memText;
	}

}
