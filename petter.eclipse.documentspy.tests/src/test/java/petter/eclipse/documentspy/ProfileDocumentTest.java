/*
 * Covers profile documents. openProfiles runs the view's toolbar action and waits for the
 * SelectionDialog that lists the database's profiles, with the name in column 1 and the key in
 * column 2. choose selects a profile by name and presses OK, and the viewer then shows it with #
 * entries that name the profile. Deleting asks a native Yes/No question that events sent to SWT
 * widgets cannot reach, so deleteAnsweringYes posts pointer and key events through the display.
 * The last test suspends the job manager so the delete job runs only after the view has moved to
 * another document.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import lotus.domino.Document;
import lotus.domino.NotesStore;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

/** Jobs 6 and 7: open a profile document from the list of the database's, and delete it. */
class ProfileDocumentTest extends WorkbenchTestCase {

	/** Runs "Open Profile document" and waits for its dialog. */
	@SuppressWarnings("unchecked")
	private static SelectionDialog<String> openProfiles(DocViewer viewer) {
		act(() -> action(viewer, "Open Profile document").run());
		return waitForDialog(SelectionDialog.class);
	}

	private static void choose(SelectionDialog<String> dialog, String profile) {
		act(() -> {
			SimpleTable table = table(dialog);
			// The row is looked up by profile name in column 1 of the dialog's table.
			table.setSelectionIndices(new int[] { table.getTableData().indexOf(1, profile) });
		});
		press(dialog, "OK");
	}

	@Test
	void openProfileDocumentListsTheDatabasesProfilesAndShowsTheChosenOne() throws Exception {
		resetStore();
		DocViewer viewer = show(KICK_OFF);
		SelectionDialog<String> dialog = openProfiles(viewer);
		TableData profiles = ui(() -> table(dialog).getTableData());
		assertEquals(Arrays.asList("Settings", "UserPrefs"), column(profiles, 1));
		// The Settings profile has an empty key.
		assertEquals(Arrays.asList("", "CN=Anna Berg/O=Acme"), column(profiles, 2));

		// "nothing" matches no row and the second term matches UserPrefs' key ignoring case, so a
		// row is kept when any one of the comma-separated terms matches.
		filter(dialog, "nothing, anna");
		assertEquals(Arrays.asList("UserPrefs"), ui(() -> column(table(dialog).getTableData(), 1)));
		choose(dialog, "UserPrefs");
		// #IsProfile becomes True once the chosen profile is loaded into the view.
		waitUntil("the profile document", () -> "True".equals(value(viewer, "#IsProfile")));
		assertEquals("UserPrefs", value(viewer, "#Name of Profile"));
		assertEquals("CN=Anna Berg/O=Acme", value(viewer, "#Key of Profile"));
		assertEquals("Regards, Anna", value(viewer, "Signature"));
		// Showing a profile turns auto refresh off; show in WorkbenchTestCase turns it back on
		// when it is off.
		assertFalse((Boolean) field(viewer, "autoRefresh"));
		assertTrue(ui(() -> ((IAction) field(viewer, "deleteProfile")).isEnabled()));

		show(SHOPPING_LIST);
		// The delete action is enabled only while a profile document is shown.
		assertFalse(ui(() -> ((IAction) field(viewer, "deleteProfile")).isEnabled()));
		SelectionDialog<String> none = openProfiles(viewer);
		// The shopping list's database has no profiles, so the dialog opens empty; "abbrechen" is
		// the text of its cancel button.
		assertEquals(0, (int) ui(() -> table(none).getTableData().size()));
		press(none, "abbrechen");
	}

	@Test
	void deleteProfiledocumentRemovesItAfterYesAndClearsTheTable() throws Exception {
		DocViewer viewer = showSettings();
		deleteAnsweringYes(viewer);
		waitUntil("the table to be cleared", () -> table(viewer).getTableData().size() == 0);
		// Reads the store directly, outside the UI, from its first database.
		List<Document> stored = NotesStore.getDocuments(NotesStore.getDatabases().get(0));
		for (Document document : stored) {
			assertFalse("Settings".equals(document.getNameOfProfile()));
		}
		// After the delete, no document is visible and the snapshot action is disabled.
		assertNull(field(viewer, "visibleDocument"));
		assertFalse(ui(() -> ((IAction) field(viewer, "snapshot")).isEnabled()));

		// With nothing shown, the action must open no dialog; the fixed sleep gives it time to
		// show one if it did.
		act(() -> action(viewer, "Open Profile document").run());
		sleep(1000);
		assertNull(ui(() -> shellOf(SelectionDialog.class)));

		show(REPORT);
		SelectionDialog<String> dialog = openProfiles(viewer);
		// Only UserPrefs remains in the report database's profile list.
		assertEquals(Arrays.asList("UserPrefs"), ui(() -> column(table(dialog).getTableData(), 1)));
		press(dialog, "abbrechen");
	}

	@Test
	void deleteProfiledocumentRemovesTheConfirmedOneWhenAnotherIsShownBeforeTheJobRuns() throws Exception {
		DocViewer viewer = showSettings();
		// While jobs are suspended, the delete job stays queued; auto refresh is switched back on
		// and KICK_OFF is selected, so a different document is shown when the job finally runs.
		Job.getJobManager().suspend();
		try {
			deleteAnsweringYes(viewer);
			act(() -> ((IAction) field(viewer, "toggleAutoRefresh")).run());
			select(KICK_OFF);
		} finally {
			Job.getJobManager().resume();
		}
		waitUntil("the Notes jobs to end", () -> notesJobsIdle());
		String stored = "";
		for (Document document : NotesStore.getDocuments(NotesStore.getDatabases().get(0))) {
			// UNIDs and profile names are concatenated into one string, so a single contains call
			// covers every document.
			stored += document.getUniversalID() + document.getNameOfProfile();
		}
		assertTrue(stored.contains(KICK_OFF));
		// The profile that was confirmed must be gone, even though another document was shown when
		// the job ran.
		assertFalse(stored.contains("Settings"));
	}

	/** Shows the profile document "Settings" of the report's database, on the sample loaded again. */
	private static DocViewer showSettings() throws Exception {
		resetStore();
		DocViewer viewer = show(REPORT);
		choose(openProfiles(viewer), "Settings");
		waitUntil("the profile document", () -> "Settings".equals(value(viewer, "#Name of Profile")));
		return viewer;
	}

	/** Runs "Delete Profiledocument" and answers its question box with Yes. */
	private static void deleteAnsweringYes(DocViewer viewer) {
		// the question box is native and centred on the window: with the pointer there, it takes the
		// focus from the window's shell when it opens; then Tab goes to Yes and Return presses it
		act(() -> {
			Rectangle window = page().getWorkbenchWindow().getShell().getBounds();
			Event move = new Event();
			move.type = SWT.MouseMove;
			// The centre is taken from the shell's bounds in display coordinates, the same space
			// in which posted MouseMove events are placed.
			move.x = window.x + window.width / 2;
			move.y = window.y + window.height / 2;
			display().post(move);
		});
		// An active shell confirms that the window has the focus before the action runs.
		waitUntil("the window to have the focus", () -> display().getActiveShell() != null);
		// later is used because the native question box blocks the UI thread while it is open.
		later(() -> action(viewer, "Delete Profiledocument").run());
		// Tab and then Return, each posted as a KeyDown followed by a KeyUp.
		for (char key : new char[] { SWT.TAB, SWT.CR }) {
			waitUntil("the question box to take a key", () -> {
				Event event = new Event();
				event.keyCode = key;
				event.type = SWT.KeyDown;
				// While the native box holds the focus, no SWT shell is active; until then, or if
				// posting fails, the condition is false and waitUntil tries again after 50 ms.
				if (display().getActiveShell() != null || !display().post(event)) {
					return false;
				}
				event.type = SWT.KeyUp;
				// The condition is true only when both the key-down and the key-up were posted.
				return display().post(event);
			});
		}
	}
}
