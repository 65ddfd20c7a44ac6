/*
 * Drives the DocViewer view from the test thread through the WorkbenchTestCase helpers. Each test
 * shows a sample document by its UNID, acts on widgets inside act or ui calls on the UI thread,
 * and then reads the view's TableData. In that data, column 1 holds the item name, column 2 its
 * type and column 3 the shown value. Tests that depend on exact stored values call resetStore
 * first. The filter and field-selection tests read the sample as earlier tests left it.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 5: show, filter, field selection, copy and refresh in the DocViewer. */
class DocViewerTest extends WorkbenchTestCase {

	@Test
	void selectingADocumentShowsEveryItemWithTypeAndValue() throws Exception {
		resetStore();
		DocViewer viewer = show(REPORT);
		// Column 1 holds each row's item name, so this list gives the row order as shown: the #
		// entries come first, then the document's own items.
		List<Object> rows = ui(() -> column(table(viewer).getTableData(), 1));
		assertEquals(Arrays.asList("#Notes-URL", "#Note-ID", "#Note-UNID", "Form", "Subject", "Tags", "Budget", "Ratings",
				"DueDate", "StartTime", "LastReview", "Owner", "DocReaders", "DocAuthors", "Remarks", "$Revisions", "Body"), rows);
		assertTrue(value(viewer, "#Notes-URL").startsWith("notes://Mail+Server%2FAcme/C1257A3B004F5E21/"));
		assertEquals("8FA", value(viewer, "#Note-ID"));
		assertEquals("alpha, beta, gamma", value(viewer, "Tags"));
		// Numbers and dates are compared against the JVM's default-locale formats, so the check
		// holds in any locale; a multi-value item is shown joined with ", ".
		NumberFormat nf = NumberFormat.getNumberInstance();
		assertEquals(nf.format(1) + ", " + nf.format(2.5) + ", " + nf.format(3), value(viewer, "Ratings"));
		// The instant is built once so that its date part and its time part come from the same
		// value; GregorianCalendar counts months from zero.
		java.util.Date review = new GregorianCalendar(2026, 10, 3, 14, 15, 0).getTime();
		assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2026, 11, 24).getTime()), value(viewer, "DueDate"));
		// A time-only item is compared using a calendar on the epoch day, so only the time part
		// matters.
		assertEquals(DateFormat.getTimeInstance().format(new GregorianCalendar(1970, 0, 1, 9, 30).getTime()), value(viewer, "StartTime"));
		assertEquals(DateFormat.getDateInstance().format(review) + " " + DateFormat.getTimeInstance().format(review), value(viewer, "LastReview"));
		assertEquals("CN=Anna Berg/O=Acme, [Admin]", value(viewer, "DocReaders"));
		assertEquals("", value(viewer, "Remarks"));
		assertEquals("Rich text body", value(viewer, "Body"));
		TableData data = table(viewer).getTableData();
		// Rows 4, 6, 8, 11, 12, 13 and 16 of the list above are Subject, Budget, DueDate, Owner,
		// DocReaders, DocAuthors and Body, so this checks one type per kind of item.
		assertEquals(Arrays.asList("Text", "Number", "Date/Time", "Names", "Reader", "Authors", "Richtext"), Arrays.asList(
				data.getObject(4, 2), data.getObject(6, 2), data.getObject(8, 2), data.getObject(11, 2), data.getObject(12, 2),
				data.getObject(13, 2), data.getObject(16, 2)));

		// The same viewer object is reused, since show returns the one DocViewer found on the
		// page, and value reads its table again after the switch.
		show(SHOPPING_LIST);
		assertEquals("Shopping list", value(viewer, "Subject"));
		assertTrue(value(viewer, "#Notes-URL").startsWith("notes:///852580A1002B3C4D/"));
		// value returns null when no row has that name, so Tags must be absent from this document.
		assertNull(value(viewer, "Tags"));
	}

	@Test
	void theFilterKeepsRowsWithACellThatContainsItIgnoringCase() {
		DocViewer viewer = show(REPORT);
		Text filter = field(viewer, "filter");
		// No Return is sent, so the filter applies as the text changes; $Revisions has no "date"
		// in its name, so another cell of its row must contain the term ignoring case.
		act(() -> filter.setText("DATE"));
		assertEquals(Arrays.asList("DueDate", "StartTime", "LastReview", "$Revisions"), ui(() -> column(table(viewer).getTableData(), 1)));
		// An empty filter restores all 17 rows.
		act(() -> filter.setText(""));
		assertEquals(17, (int) ui(() -> table(viewer).getTableData().size()));
	}

	@Test
	void showOnlySelectedFieldsThenShowAllFields() {
		DocViewer viewer = show(REPORT);
		MenuItem only = field(viewer, "filterFieldSelection");
		MenuItem all = field(viewer, "removeFieldSelection");
		act(() -> {
			// Indices 4 and 6 are Subject and Budget in the unfiltered order checked in the first
			// test.
			table(viewer).setSelectionIndices(new int[] { 4, 6 });
			click(only);
		});
		assertEquals(Arrays.asList("Subject", "Budget"), ui(() -> column(table(viewer).getTableData(), 1)));
		// Show-all is enabled only while a field selection is active, and it is disabled again
		// once it has been used.
		assertTrue(ui(() -> all.isEnabled()));
		act(() -> click(all));
		assertEquals(17, (int) ui(() -> table(viewer).getTableData().size()));
		assertFalse(ui(() -> all.isEnabled()));
	}

	@Test
	void ctrlCAndCopyPutTheFirstSelectedValueOnTheClipboard() {
		DocViewer viewer = show(REPORT);
		act(() -> {
			// Rows 5 and 6 are Tags and Budget; only the first selected row's value, that of Tags,
			// must reach the clipboard.
			table(viewer).setSelectionIndices(new int[] { 5, 6 });
			Event ctrlC = new Event();
			ctrlC.keyCode = 'c';
			// Character 3 is the control character that Ctrl+C produces; it is set together with
			// keyCode and the CTRL mask so the listener sees a complete key event.
			ctrlC.character = 3;
			ctrlC.stateMask = SWT.CTRL;
			// The event goes straight to the underlying SWT Table, with no native input involved.
			table(viewer).table.notifyListeners(SWT.KeyDown, ctrlC);
		});
		assertEquals("alpha, beta, gamma", clipboard());
		act(() -> {
			table(viewer).setSelectionIndices(new int[] { 4 });
			click(field(viewer, "copy"));
		});
		assertEquals("Quarterly report", clipboard());
	}

	/**
	 * Reads the system clipboard's text on the UI thread; the Clipboard holds a native resource,
	 * so it is disposed in finally.
	 */
	private static String clipboard() {
		return ui(() -> {
			Clipboard clipboard = new Clipboard(display());
			try {
				return (String) clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		});
	}

	@Test
	void withAutoRefreshOffANewSelectionWaitsForRefresh() {
		DocViewer viewer = show(REPORT);
		act(() -> action(viewer, "disable auto refresh").run());
		select(KICK_OFF);
		// A fixed wait: with auto refresh off, the view must still show the old document after a
		// second.
		sleep(1000);
		// The #Note-UNID row's value equals the UNID constant; show and this test use it to tell
		// which document is shown.
		assertEquals(REPORT, value(viewer, "#Note-UNID"));
		act(() -> action(viewer, "refresh Document").run());
		// The refresh completes asynchronously, so the test polls instead of asserting at once.
		waitUntil("the refresh", () -> KICK_OFF.equals(value(viewer, "#Note-UNID")));
		act(() -> action(viewer, "enable auto refresh").run());
		assertTrue((Boolean) field(viewer, "autoRefresh"));
	}
}
