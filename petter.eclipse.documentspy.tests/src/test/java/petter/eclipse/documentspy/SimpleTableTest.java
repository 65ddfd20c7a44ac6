/*
 * Builds SimpleTable directly in a shell of its own and drives it with SWT events sent in code:
 * header clicks for sorting, MeasureItem and MouseHover for cell width and tooltips, and
 * setColumnSizeConfig for widths. Column 0 holds the keys that getSelection returns; with the
 * "#HIDE" title it has no width. A TableDecorator supplies each cell's text and background and
 * each column's alignment. Each test that opens a shell disposes it at the end, so later tests
 * find no stray shells.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

/** Job 12: SimpleTable's sort, decorator, hidden columns, long texts, tooltips and column widths. */
class SimpleTableTest extends WorkbenchTestCase {
	/**
	 * "#HIDE" marks column 0: the table gives it zero width and makes it non-resizable, as a test
	 * below checks.
	 */
	private static final String[] TITLES = { "#HIDE", "Name", "Size" };

	/** A table over the keys k1..k4 with names d, b, a, c in a shell of its own. */
	private static SimpleTable newTable(ITableDecorator decorator) {
		Shell shell = new Shell(display());
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
		SimpleTable table = new SimpleTable(shell, SWT.MULTI | SWT.FULL_SELECTION, 0, TITLES,
				new TableData("k1,k2,k3,k4", "d,b,a,c", "4,2,1,3"), decorator);
		shell.open();
		return table;
	}

	@Test
	void clickingAHeaderSortsAndAgainReversesKeepingTheSelectedRows() {
		SimpleTable table = ui(() -> newTable(new TableDecorator()));
		act(() -> {
			// Rows 1 and 3 hold b (k2) and c (k4); after the sort they sit at indices 1 and 2,
			// still selected because selection follows the key.
			table.setSelectionIndices(new int[] { 1, 3 });
			click(table.table.getColumn(1));
		});
		assertEquals(Arrays.asList("a", "b", "c", "d"), ui(() -> column(table.getTableData(), 1)));
		assertEquals(Arrays.asList("k2", "k4"), ui(() -> table.getSelection()));
		// A second click on the same header reverses the order, and the selection then lists k4
		// before k2 in row order.
		act(() -> click(table.table.getColumn(1)));
		assertEquals(Arrays.asList("d", "c", "b", "a"), ui(() -> column(table.getTableData(), 1)));
		assertEquals(Arrays.asList("k4", "k2"), ui(() -> table.getSelection()));
		assertEquals(SWT.DOWN, table.getSortDirection());
		act(() -> table.getShell().dispose());
	}

	@Test
	void reloadingATableWithASelectedRowFillsOnlyItsRows() {
		SimpleTable table = ui(() -> newTable(new TableDecorator()));
		assertEquals(Arrays.asList(), uiErrors(() -> {
			for (int reload = 0; reload < 8; reload++) {
				table.setSelectionIndices(new int[] { 2 });
				// Sets the same data again while a row is selected, eight times; neither the call
				// nor the UI work it queues may throw.
				table.setTableData(table.getTableData());
			}
		}));
		act(() -> table.getShell().dispose());
	}

	@Test
	void clickingAHeaderOfATableWithoutDataSortsNothing() {
		Shell shell = ui(() -> new Shell(display()));
		// With null data, a header click must neither throw nor mark the table as sorted.
		SimpleTable table = ui(() -> new SimpleTable(shell, SWT.NONE, 0, TITLES, null));
		assertEquals(Arrays.asList(), uiErrors(() -> click(table.table.getColumn(1))));
		assertFalse(table.isSorted());
		act(() -> shell.dispose());
	}

	@Test
	void breakTextBreaksLinesAtMaxLengthCountingFromRealNewlines() {
		// With a maximum of 5, the real newline after "ab" restarts the count, and the
		// five-character line "cd ef" is broken after its space into "cd " and "ef".
		assertEquals("ab\ncd \nef", SimpleTable.breakText("ab\ncd ef", 5));
	}

	@Test
	void rowsComeFromTheDecoratorAndHiddenColumnsHaveNoWidth() {
		SimpleTable table = ui(() -> newTable(new TableDecorator() {
			@Override
			public String getText(int spalte, List<Object> row) {
				return super.getText(spalte, row).toUpperCase();
			}

			@Override
			public Color getBackgroundColor(int spalte, List<Object> row) {
				// Yellow only for column 2 of the row whose size is "3", which is c, key k4, at
				// index 3.
				return spalte == 2 && row.get(2).equals("3") ? display().getSystemColor(SWT.COLOR_YELLOW) : null;
			}

			@Override
			public int getColumnAlignment(int spalte) {
				return spalte == 2 ? SWT.RIGHT : SWT.LEFT;
			}
		}));
		// Row 0 is d upper-cased by the decorator, so the rows are not sorted when the table is
		// created.
		assertEquals("D", ui(() -> table.table.getItem(0).getText(1)));
		assertTrue(ui(() -> display().getSystemColor(SWT.COLOR_YELLOW).equals(table.table.getItem(3).getBackground(2))));
		assertEquals(SWT.RIGHT, (int) ui(() -> table.table.getColumn(2).getAlignment()));
		// Widths are set only after layout, hence the wait.
		waitUntil("the columns to be sized", () -> table.table.getColumn(1).getWidth() > 0);
		assertEquals(0, (int) ui(() -> table.table.getColumn(0).getWidth()));
		assertFalse(ui(() -> table.table.getColumn(0).getResizable()));
		act(() -> table.getShell().dispose());
	}

	@Test
	void longTextsAreMeasuredOnOneLineAndCutTextsGetATooltip() {
		// A second line of 300 characters makes the text far wider than the 60-pixel column set
		// below.
		String longText = "line one\n" + "x".repeat(300);
		SimpleTable table = ui(() -> newTable(new TableDecorator()));
		act(() -> {
			table.getTableData().setObject(0, 1, longText);
			table.setTableData(table.getTableData());
			table.setColumnSizeConfig("0;60;60");
		});
		int[] widths = ui(() -> {
			TableItem item = table.table.getItem(0);
			GC gc = new GC(table.table);
			Event measure = new Event();
			measure.item = item;
			measure.index = 1;
			measure.gc = gc;
			table.table.notifyListeners(SWT.MeasureItem, measure);
			// MeasureItem must report the width of the text with its newline replaced by a space,
			// measured on one line, plus 6 pixels.
			int expected = gc.textExtent(longText.replace('\n', ' ')).x + 6;
			gc.dispose();
			return new int[] { expected, measure.width };
		});
		assertEquals(widths[0], widths[1]);

		waitUntil("the row to be laid out", () -> table.table.getItem(0).getBounds(1).width > 0);
		act(() -> {
			Rectangle cell = table.table.getItem(0).getBounds(1);
			Event hover = new Event();
			// A hover 5 pixels in and 2 down inside the cut cell opens a tooltip shell whose first
			// child is a label with the full text.
			hover.x = cell.x + 5;
			hover.y = cell.y + 2;
			table.table.notifyListeners(SWT.MouseHover, hover);
		});
		assertEquals(longText, ui(() -> ((Label) table.getShell().getShells()[0].getChildren()[0]).getText()));
		// A mouse move closes the tooltip shell.
		act(() -> table.table.notifyListeners(SWT.MouseMove, new Event()));
		assertEquals(0, (int) ui(() -> table.getShell().getShells().length));
		act(() -> table.getShell().dispose());
	}

	@Test
	void columnWidthsAreSavedAndRestored() {
		SimpleTable table = ui(() -> {
			SimpleTable created = newTable(new TableDecorator());
			// Widths are semicolon-separated in column order; the hidden column is reported as 0
			// whatever the config gives it.
			created.setColumnSizeConfig("30;120;80");
			return created;
		});
		// the last column takes the rest of the table's width
		assertTrue(ui(() -> table.getColumnSizeConfig()).startsWith("0;120;"));
		// optimizeColumnSize packs the columns to their content, so column 1 moves away from 120.
		act(() -> table.optimizeColumnSize());
		waitUntil("the packed widths", () -> table.table.getColumn(1).getWidth() != 120);
		// read just before the dispose: GTK widens the last column to the table's width when it lays it out
		String packed = ui(() -> {
			String config = table.getColumnSizeConfig();
			table.getShell().dispose();
			return config;
		});
		assertTrue(packed.startsWith("0;"));
		// Once the shell is disposed, getColumnSizeConfig returns the widths it read last.
		assertEquals(packed, table.getColumnSizeConfig());
	}
}
