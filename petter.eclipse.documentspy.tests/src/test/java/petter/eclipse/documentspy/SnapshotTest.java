/*
 * Creates snapshot views from the DocViewer's toolbar and checks their columns and colours. A
 * snapshot copies the shown names, types and values, and each "Add Delta Column" appends a column
 * titled with the current date and time that holds the values now. Each new cell is coloured by
 * how it differs from the column before it. snapshots finds the views on the page by id, and all
 * widget and field reads run on the UI thread. The last test opens a second workbench window
 * through SimplePerspectiveSwitcher and closes it again.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lotus.domino.NotesStore;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** Jobs 9, 10 and 16: snapshots, their delta columns, and new windows through the switcher. */
class SnapshotTest extends WorkbenchTestCase {
	/**
	 * Marks a value that changed.
	 */
	private static final RGB RED = new RGB(255, 100, 100);
	/**
	 * Marks a value that was emptied.
	 */
	private static final RGB BLUE = new RGB(100, 100, 255);
	/**
	 * Marks a value that was empty and is now set.
	 */
	private static final RGB GREEN = new RGB(100, 255, 100);

	private static List<IViewReference> snapshots() {
		return ui(() -> {
			List<IViewReference> result = new ArrayList<IViewReference>();
			for (IViewReference reference : page().getViewReferences()) {
				// All snapshot views share this id; they differ only by secondary id.
				if (reference.getId().equals(SnapshotViewer.id)) {
					result.add(reference);
				}
			}
			return result;
		});
	}

	private static RGB background(SnapshotViewer snapshot, String item, int column) {
		return ui(() -> {
			SimpleTable table = table(snapshot);
			// The row is found by item name, and the background of the given column is read.
			return table.table.getItem(table.getTableData().indexOf(1, item)).getBackground(column).getRGB();
		});
	}

	@Test
	void createASnapshotThenAddDeltaColumnsColouredByChange() throws Exception {
		resetStore();
		DocViewer viewer = show(REPORT);
		int before = snapshots().size();
		act(() -> action(viewer, "Create a Snapshot").run());
		waitUntil("the snapshot view", () -> snapshots().size() == before + 1);
		// The new view is taken to be the reference that follows the ones counted before.
		IViewReference reference = snapshots().get(before);
		SnapshotViewer snapshot = ui(() -> (SnapshotViewer) reference.getView(false));
		assertEquals(Arrays.asList("#HIDE", "Item", "Type", "Basevalue"), field(snapshot, "spaltenTitel"));
		TableData shown = table(viewer).getTableData();
		TableData base = table(snapshot).getTableData();
		// Columns 1 to 3 of the snapshot equal the viewer's names, types and values.
		for (int column = 1; column <= 3; column++) {
			assertEquals(column(shown, column), column(base, column));
		}

		act(() -> action(viewer, "Create a Snapshot").run());
		waitUntil("a second snapshot view", () -> snapshots().size() == before + 2);
		// Each snapshot gets its own secondary id, so both can be open at once.
		assertNotEquals(reference.getSecondaryId(), snapshots().get(before + 1).getSecondaryId());

		EditItemTest.edit(viewer, "Subject", "changed", "changed");
		EditItemTest.edit(viewer, "Remarks", "now set", "now set");
		EditItemTest.edit(viewer, "Tags", "", "");
		act(() -> action(snapshot, "Add Delta Column").run());
		waitUntil("the delta column", () -> ((List<?>) field(snapshot, "spaltenTitel")).size() == 5);
		List<String> titles = field(snapshot, "spaltenTitel");
		// parse throws unless the title is a date-time in the default format, which fails the
		// test.
		DateFormat.getDateTimeInstance().parse(titles.get(4));
		// Row 4 is Subject, and column 4 holds its new value.
		assertEquals("changed", ui(() -> table(snapshot).getTableData().getObject(4, 4)));
		assertEquals(RED, background(snapshot, "Subject", 4));
		assertEquals(GREEN, background(snapshot, "Remarks", 4));
		assertEquals(BLUE, background(snapshot, "Tags", 4));
		for (RGB colour : new RGB[] { RED, GREEN, BLUE }) {
			// Budget is unchanged, so it carries none of the three colours.
			assertNotEquals(colour, background(snapshot, "Budget", 4));
		}

		EditItemTest.edit(viewer, "Budget", "7", "7");
		act(() -> action(snapshot, "Add Delta Column").run());
		waitUntil("the second delta column", () -> ((List<?>) field(snapshot, "spaltenTitel")).size() == 6);
		assertEquals(RED, background(snapshot, "Budget", 5));
		// The second delta compares with the first delta column, where Subject already had its new
		// value.
		assertNotEquals(RED, background(snapshot, "Subject", 5));

		// With the database list cleared, the next delta fails; the action must still end up
		// enabled, and resetStore restores the sample for later tests.
		NotesStore.getDatabases().clear();
		act(() -> action(snapshot, "Add Delta Column").run());
		waitUntil("the action after a failed delta", () -> notesJobsIdle() && action(snapshot, "Add Delta Column").isEnabled());
		resetStore();
	}

	@Test
	void createNewWindowOpensASecondWindowWithTheTitle() {
		IWorkbenchWindow first = ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
		IWorkbenchWindow window = ui(() -> SimplePerspectiveSwitcher.createNewWindow("Second window"));
		try {
			assertNotSame(first, window);
			assertEquals(2, (int) ui(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount()));
			assertEquals("Second window", ui(() -> window.getShell().getText()));
		} finally {
			// Closed in finally so that a failing assertion leaves no second window for later
			// tests.
			act(() -> window.close());
		}
		assertFalse(ui(() -> first.getShell().isDisposed()));
	}
}
