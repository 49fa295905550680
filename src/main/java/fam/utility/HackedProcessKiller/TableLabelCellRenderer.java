package fam.utility.HackedProcessKiller;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders process status cells in Color.RED when Task Termination has
 * failed and Color.BLUE when process has been successfully terminated.
 * One JLabel is reused for every cell, so each call must reset its text and both colors.
 */
final class TableLabelCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -7799441157759804L;
	private JLabel label;
	private HackedProcessKiller.TableCellType tableCellType = null;

	TableLabelCellRenderer(HackedProcessKiller.TableCellType aTableCellType, int jLabelHorizAlign) {
		this.tableCellType = aTableCellType;
		label = new JLabel();
		label.setOpaque(true);
		label.setHorizontalAlignment(jLabelHorizAlign);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		// STATUS and TIMEKILLED columns expect a ProcessInfo value. Any other value falls through
		// to its string form, and null shows as "null".
		if (this.tableCellType == HackedProcessKiller.TableCellType.STATUS
				&& value instanceof ProcessInfo) {
			label.setText(((ProcessInfo) value)
					.getLastKillStatus());
		} else if (this.tableCellType == HackedProcessKiller.TableCellType.TIMEKILLED
				&& value instanceof ProcessInfo) {
			label.setText(((ProcessInfo) value)
					.getLastKillTimestamp());
		} else {
			label.setText(value + ""); //$NON-NLS-1$
		}

		if (isSelected) {
			label.setBackground(UIManager.getColor("List.selectionBackground")); //$NON-NLS-1$
			label.setForeground(UIManager.getColor("List.selectionForeground")); //$NON-NLS-1$

		} else {
			label.setBackground(UIManager.getColor("List.textBackground")); //$NON-NLS-1$
			label.setForeground(UIManager.getColor("List.textForeground")); //$NON-NLS-1$
		}
		// Applied after the selection colors, so the status color stays visible on selected rows.
		if (this.tableCellType == HackedProcessKiller.TableCellType.STATUS
				&& value instanceof ProcessInfo) {
			label.setForeground(((ProcessInfo) value)
					.isLastKillCompleted() ? Color.BLUE : Color.RED);
		}
		return label;
	}
}
