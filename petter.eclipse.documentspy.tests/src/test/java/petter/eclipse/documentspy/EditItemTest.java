/*
 * Edits items of a sample document through SimpleEditItemDialog. openEditor selects the item's
 * row, sends a DefaultSelection that opens the dialog, and waits for its shell. edit types a
 * value, presses OK and polls until the view shows it. Typed text separates values with "|" and
 * marks a literal bar as "\|", while the view joins values with ", ". openEditor first waits for
 * the Notes jobs to end, because the dialog before it may have queued a reload of the view.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** Job 8: a double-click edits an item in SimpleEditItemDialog, which saves it to the document. */
class EditItemTest extends WorkbenchTestCase {

	static SimpleEditItemDialog openEditor(DocViewer viewer, String item) {
		waitUntil("the view's reload after the last dialog", () -> notesJobsIdle());
		// The row is found by its item name in column 1 rather than by a fixed index.
		act(() -> table(viewer).setSelectionIndices(new int[] { table(viewer).getTableData().indexOf(1, item) }));
		// later is used rather than act, because the dialog's open blocks the UI thread until the
		// dialog closes, so act would never return.
		later(() -> table(viewer).table.notifyListeners(SWT.DefaultSelection, new Event()));
		return waitForDialog(SimpleEditItemDialog.class);
	}

	static Text text(SimpleEditItemDialog dialog) {
		// The dialog's text widget is reached through its private field by reflection.
		return field(dialog, "bigTextField");
	}

	/** Types the text into the item's dialog, presses OK and waits until the view shows the value. */
	static void edit(DocViewer viewer, String item, String text, String shown) {
		SimpleEditItemDialog dialog = openEditor(viewer, item);
		act(() -> text(dialog).setText(text));
		press(dialog, "OK");
		waitUntil(item + " to show " + shown, () -> shown.equals(value(viewer, item)));
	}

	@Test
	void okSavesTextNumbersAndDateTimesAndTheViewReloads() throws Exception {
		resetStore();
		DocViewer viewer = show(REPORT);
		SimpleEditItemDialog tags = openEditor(viewer, "Tags");
		// The dialog shows an item's multiple values joined with "|".
		assertEquals("alpha|beta|gamma", ui(() -> text(tags).getText()));
		press(tags, "cancel");

		edit(viewer, "Subject", "a|b", "a, b");
		// In Java source "x\\|y|z" is x\|y|z; the escaped bar stays inside the first value, which
		// gives the two values "x|y" and "z".
		edit(viewer, "Tags", "x\\|y|z", "x|y, z");
		NumberFormat numbers = NumberFormat.getNumberInstance();
		edit(viewer, "Budget", numbers.format(12.25), numbers.format(12.25));
		// the dialog reads a number of 1,000 or more in the form it shows it
		edit(viewer, "Ratings", "1234|5", numbers.format(1234) + ", 5");
		SimpleEditItemDialog ratings = openEditor(viewer, "Ratings");
		// On reopening, the dialog shows 1234 with the locale's grouping, and the next line writes
		// it back in that same form.
		assertEquals(numbers.format(1234) + "|5", ui(() -> text(ratings).getText()));
		act(() -> text(ratings).setText(numbers.format(1234) + "|6"));
		press(ratings, "OK");
		waitUntil("Ratings to show the new values", () -> (numbers.format(1234) + ", 6").equals(value(viewer, "Ratings")));
		java.util.Date when = new GregorianCalendar(2027, 0, 15, 10, 20, 30).getTime();
		String dateTime = DateFormat.getDateInstance().format(when) + " " + DateFormat.getTimeInstance().format(when);
		edit(viewer, "LastReview", dateTime, dateTime);
		String time = DateFormat.getTimeInstance().format(when);
		// StartTime holds only a time, so only the time part is typed.
		edit(viewer, "StartTime", time, time);

		// Showing another document and then the report again loads the report afresh, so the
		// checks below see what was saved.
		show(SHOPPING_LIST);
		show(REPORT);
		assertEquals("a, b", value(viewer, "Subject"));
		assertEquals(dateTime, value(viewer, "LastReview"));
	}

	@Test
	void namesReadersAndAuthorsKeepTheirType() throws Exception {
		resetStore();
		DocViewer viewer = show(REPORT);
		// Each pair gives an item name and the type that column 2 must still show after the save.
		String[][] items = { { "Owner", "Names" }, { "DocReaders", "Reader" }, { "DocAuthors", "Authors" } };
		for (String[] item : items) {
			// The item's own name serves as the second value, so each save writes different text.
			edit(viewer, item[0], "CN=Carl Dorn/O=Acme|" + item[0], "CN=Carl Dorn/O=Acme, " + item[0]);
			TableData data = table(viewer).getTableData();
			assertEquals(item[1], data.getObject(data.indexOf(1, item[0]), 2));
		}
	}

	@Test
	void aNumberThatCannotBeReadShowsTheErrorAndTheDialogStaysOpen() throws Exception {
		resetStore();
		DocViewer viewer = show(REPORT);
		SimpleEditItemDialog dialog = openEditor(viewer, "Budget");
		act(() -> text(dialog).setText("1|twelve"));
		press(dialog, "OK");
		// A failed save leaves an error message and keeps the shell open; only the start of the
		// message is matched.
		waitUntil("the error message", () -> dialog.getErrorMessage() != null
				&& dialog.getErrorMessage().startsWith("An error occured during saving your changes"));
		assertFalse(ui(() -> dialog.getShell().isDisposed()));
		press(dialog, "cancel");
		show(SHOPPING_LIST);
		show(REPORT);
		// Cancel must not save anything, so Budget keeps its sample value.
		assertEquals(NumberFormat.getNumberInstance().format(42.5), value(viewer, "Budget"));
	}

	@Test
	void readOnlyItemsOpenWithoutAnOkButton() {
		DocViewer viewer = show(REPORT);
		// These three are expected to be read-only: a # entry, $Revisions and the rich-text Body.
		for (String item : new String[] { "#Note-ID", "$Revisions", "Body" }) {
			SimpleEditItemDialog dialog = openEditor(viewer, item);
			assertNull(ui(() -> button(dialog.getShell(), "OK")));
			assertFalse(ui(() -> text(dialog).getEditable()));
			press(dialog, "cancel");
			// Waits for the shell to close before the next openEditor; otherwise shellOf could
			// still find the old dialog.
			waitUntil("the dialog to close", () -> shellOf(SimpleEditItemDialog.class) == null);
		}
	}
}
