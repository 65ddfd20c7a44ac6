/*
 * Opens SelectionDialog over three rows and checks filtering, choosing, the sort kept between
 * dialogs, and the progress row. open creates the dialog in act, then starts its blocking open
 * through later, so the return code arrives asynchronously in a one-element array that the test
 * polls. The dialog also serves as a progress monitor: beginTask, worked, setTaskName and done are
 * called from the test thread, and the resulting widget changes are polled.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.junit.jupiter.api.Test;

/** Job 11: SelectionDialog's filter, choice, kept sort and progress row. */
class SelectionDialogTest extends WorkbenchTestCase {

	/** Opens a dialog over Banana (k1), Apple (k2), Cherry (k3); its return code lands in returnCode[0]. */
	@SuppressWarnings("unchecked")
	private static SelectionDialog<String> open(String[] titles, int[] returnCode) {
		// A one-element array lets the lambda hand back the dialog it creates on the UI thread.
		SelectionDialog<String>[] dialog = new SelectionDialog[1];
		act(() -> dialog[0] = new SelectionDialog<String>(page().getWorkbenchWindow().getShell(),
				new TableData("k1,k2,k3", "Banana,Apple,Cherry"), titles, "Choose a fruit", "Fruit", null));
		// open returns only when the dialog closes, so it runs through later and stores its code
		// at that point.
		later(() -> returnCode[0] = dialog[0].open());
		waitForDialog(SelectionDialog.class);
		return dialog[0];
	}

	private static Object names(SelectionDialog<String> dialog) {
		return ui(() -> column(table(dialog).getTableData(), 1));
	}

	@Test
	void filterByCommaSeparatedTermsThenChooseByOkOrDoubleClick() {
		int[] returnCode = { -1 };
		SelectionDialog<String> dialog = open(new String[] { "Key", "Fruit" }, returnCode);
		// Terms are trimmed and matched ignoring case, and a row matching either term is kept in
		// its original order.
		filter(dialog, "cher , APP");
		assertEquals(Arrays.asList("Apple", "Cherry"), names(dialog));
		// After filtering, the first remaining row, k2, is selected.
		assertEquals(Arrays.asList("k2"), ui(() -> table(dialog).getSelection()));
		// After filtering, index 1 is Cherry, so OK must return k3.
		act(() -> table(dialog).setSelectionIndices(new int[] { 1 }));
		press(dialog, "OK");
		waitUntil("the dialog to close", () -> returnCode[0] == IDialogConstants.OK_ID);
		// getCurrentSelection can still be read after the dialog has closed.
		assertEquals(Arrays.asList("k3"), dialog.getCurrentSelection());

		SelectionDialog<String> again = open(new String[] { "Key", "Fruit" }, returnCode);
		// Resets the code left by the first dialog, so the wait below sees this dialog's close.
		returnCode[0] = -1;
		act(() -> {
			table(again).setSelectionIndices(new int[] { 1 });
			// DefaultSelection stands for a double-click and closes the dialog with OK; unfiltered
			// index 1 is Apple, k2.
			table(again).table.notifyListeners(SWT.DefaultSelection, new Event());
		});
		waitUntil("the double-click to close it", () -> returnCode[0] == IDialogConstants.OK_ID);
		assertEquals(Arrays.asList("k2"), again.getCurrentSelection());
	}

	@Test
	void theSortIsKeptForDialogsWithTheSameTitles() {
		int[] returnCode = { -1 };
		String[] titles = { "Code", "Name" };
		SelectionDialog<String> dialog = open(titles, returnCode);
		act(() -> {
			// The first click sorts the Name column ascending; the second reverses it.
			click(table(dialog).table.getColumn(1));
			click(table(dialog).table.getColumn(1));
		});
		assertEquals(Arrays.asList("Cherry", "Banana", "Apple"), names(dialog));
		press(dialog, "abbrechen");

		// A new dialog with the same titles opens already in the kept descending order.
		SelectionDialog<String> same = open(titles, returnCode);
		assertEquals(Arrays.asList("Cherry", "Banana", "Apple"), names(same));
		assertEquals(SWT.DOWN, (int) ui(() -> table(same).getSortDirection()));
		press(same, "abbrechen");

		// Different titles have no kept sort, so the rows keep their given order.
		SelectionDialog<String> other = open(new String[] { "Code", "Other" }, returnCode);
		assertEquals(Arrays.asList("Banana", "Apple", "Cherry"), names(other));
		press(other, "abbrechen");
	}

	@Test
	void theProgressRowFollowsTheMonitor() {
		int[] returnCode = { -1 };
		SelectionDialog<String> dialog = open(new String[] { "Key", "Progress" }, returnCode);
		// Called off the UI thread; the row's widgets are created asynchronously, hence the
		// polling below.
		dialog.beginTask("Searching", 10);
		waitUntil("the progress row", () -> field(dialog, "progressBar") != null
				&& ((ProgressBar) field(dialog, "progressBar")).getMaximum() == 10
				&& "Searching".equals(((Label) field(dialog, "progressBarLabel")).getText()));
		dialog.worked(3);
		// worked adds up: 3 plus 2 gives a bar selection of 5.
		dialog.worked(2);
		dialog.setTaskName("Step two");
		waitUntil("the progress", () -> ((ProgressBar) field(dialog, "progressBar")).getSelection() == 5
				&& "Step two".equals(((Label) field(dialog, "progressBarLabel")).getText()));

		// This button cancels the search: isCanceled becomes true and the progress row is removed.
		press(dialog, "Suche abbrechen");
		assertTrue(dialog.isCanceled());
		waitUntil("the row to go", () -> ((ProgressBar) field(dialog, "progressBar")).isDisposed());
		// A worked call after the row is gone must throw nothing in the UI thread.
		assertEquals(Arrays.asList(), uiErrors(() -> dialog.worked(1)));

		assertFalse(ui(() -> {
			// A new beginTask clears the cancel flag, and UNKNOWN gives an indeterminate bar.
			dialog.beginTask("Again", IProgressMonitor.UNKNOWN);
			return dialog.isCanceled();
		}));
		waitUntil("an unknown amount", () -> !((ProgressBar) field(dialog, "progressBar")).isDisposed()
				&& (((ProgressBar) field(dialog, "progressBar")).getStyle() & SWT.INDETERMINATE) != 0);
		assertFalse(dialog.isCanceled());
		dialog.done();
		waitUntil("done", () -> ((ProgressBar) field(dialog, "progressBar")).isDisposed());
		press(dialog, "abbrechen");
	}
}
