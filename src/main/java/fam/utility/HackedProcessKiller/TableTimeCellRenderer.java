/*
 * Shows Long and Integer table values as date-time text and every other value as its string form,
 * using the look-and-feel list colours for selected and unselected rows. The same JLabel is
 * returned for every cell, so each call resets its text and both colours before returning it.
 */
package fam.utility.HackedProcessKiller;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

final class TableTimeCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 7199441157759804L;
	private JLabel label = new JLabel();
	/**
	 * Static, so a single formatter serves every instance of this renderer.
	 */
	private static SimpleDateFormat fullDateFormatter = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss"); //$NON-NLS-1$

	TableTimeCellRenderer(int jLabelHorizAlign) {
		label.setOpaque(true);
		label.setHorizontalAlignment(jLabelHorizAlign);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {

		// Long and Integer values are read as epoch milliseconds; 0 or a negative value gives an
		// empty cell.
		if (value instanceof Long) {
			long tVal = (Long) value;
			label.setText(tVal > 0 ? fullDateFormatter.format(new Date(tVal))
					: ""); //$NON-NLS-1$
		} else if (value instanceof Integer) {
			long tVal = (Integer) value;
			label.setText(tVal > 0 ? fullDateFormatter.format(new Date(tVal))
					: ""); //$NON-NLS-1$
		} else {
			// Any other value goes through string concatenation, so null displays as "null".
			label.setText(value + ""); //$NON-NLS-1$
		}

		if (isSelected) {
			label.setBackground(UIManager.getColor("List.selectionBackground")); //$NON-NLS-1$
			label.setForeground(UIManager.getColor("List.selectionForeground")); //$NON-NLS-1$

		} else {
			label.setBackground(UIManager.getColor("List.textBackground")); //$NON-NLS-1$
			label.setForeground(UIManager.getColor("List.textForeground")); //$NON-NLS-1$
		}
		return label;
	}
}
