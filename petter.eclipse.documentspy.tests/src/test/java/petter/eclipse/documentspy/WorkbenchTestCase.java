package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lotus.domino.NotesStore;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.ibm.csi.types.DocumentSummary;
import com.ibm.notes.java.api.util.NotesSessionJob;

/**
 * Helpers for tests that run off the UI thread in the stand-in client: calls into the UI thread,
 * waiting, the sample's documents, and reaching the plug-in's widgets.
 */
abstract class WorkbenchTestCase {
	/** "Quarterly report" in the database "Projects" on the server "Mail Server/Acme". */
	static final String REPORT = "8A1C3E5F7B9D1F2A4C6E8A0B2D4F6A8C";
	static final String KICK_OFF = "3B5D7F9A1C3E5A7C9E1B3D5F7A9C1E3B";
	/** "Shopping list" in the local database "Local Notebook". */
	static final String SHOPPING_LIST = "9C1E3B5D7F9A1C3E5A7C9E1B3D5F7A9C";

	interface UiCall<T> {
		/**
		 * UiCall, unlike Callable's uses here, lets test lambdas throw checked exceptions straight
		 * through.
		 */
		T call() throws Exception;
	}

	interface UiAction {
		void run() throws Exception;
	}

	static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	@SuppressWarnings("unchecked")
	static <T> T ui(UiCall<T> call) {
		// The arrays let the runnable hand its result and error back to the waiting thread.
		Object[] result = new Object[1];
		Throwable[] error = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Runnable runnable = () -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				error[0] = e;
			} finally {
				done.countDown();
			}
		};
		// Already on the UI thread, the call runs at once. Posting it would wait for a loop that
		// this same thread blocks.
		if (Display.getCurrent() != null) {
			runnable.run();
		} else {
			display().asyncExec(runnable);
		}
		// in a native dialog's loop (the question box) only SWT's idle source runs these calls, and a
		// call that comes as that source ends waits for ever: each empty asyncExec sets it up again
		try {
			while (!done.await(100, TimeUnit.MILLISECONDS)) {
				display().asyncExec(null);
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Errors, failed assertions among them, are rethrown as they are so JUnit reports them.
		// Other throwables are wrapped.
		if (error[0] instanceof Error) {
			throw (Error) error[0];
		}
		if (error[0] != null) {
			throw new IllegalStateException(error[0]);
		}
		return (T) result[0];
	}

	static void act(UiAction action) {
		ui(() -> {
			action.run();
			return null;
		});
	}

	/** Runs in the UI thread later, for what blocks there (a dialog's open). */
	static void later(UiAction action) {
		// Nothing waits for this action, and an exception from it reaches the display's handler,
		// not the test.
		display().asyncExec(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The runtime exceptions that the action, and the UI work it queues, throw in the UI thread. */
	static List<RuntimeException> uiErrors(UiAction action) {
		List<RuntimeException> errors = new ArrayList<RuntimeException>();
		act(() -> {
			Consumer<RuntimeException> handler = display().getRuntimeExceptionHandler();
			// The old handler comes back in the finally block, so errors from later UI work reach
			// it again.
			display().setRuntimeExceptionHandler(errors::add);
			try {
				action.run();
				// Dispatching until the queue is empty collects the errors of the work the action
				// queued.
				while (display().readAndDispatch()) {
				}
			} finally {
				display().setRuntimeExceptionHandler(handler);
			}
		});
		return errors;
	}

	static void waitUntil(String what, UiCall<Boolean> condition) {
		// The condition runs in the UI thread every 50 ms for up to 60 seconds. A null counts as
		// false.
		long end = System.currentTimeMillis() + 60000;
		while (!Boolean.TRUE.equals(ui(condition))) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(50);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	static DocViewer docViewer() {
		return ui(() -> (DocViewer) page().findView(DocViewer.id));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// getDeclaredField sees only a class's own fields, so the superclasses are searched in
		// turn.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// No class in the chain declares the field.
		throw new IllegalArgumentException(name);
	}

	/** True when no NotesSessionJob waits or runs (its table update is then queued in the UI thread). */
	static boolean notesJobsIdle() {
		// find(null) returns every job that waits or runs.
		for (Job job : Job.getJobManager().find(null)) {
			if (job instanceof NotesSessionJob) {
				return false;
			}
		}
		return true;
	}

	/** Loads the sample again, undoing what earlier tests changed in the store. */
	static void resetStore() throws Exception {
		// A job still running could write into the store after the load, so the jobs are waited
		// for first.
		waitUntil("the Notes jobs to end", () -> notesJobsIdle());
		NotesStore.load(Paths.get(System.getProperty("notes.data")));
	}

	/** Selects the document in the client's list and waits until the DocViewer shows it. */
	static DocViewer show(String unid) {
		DocViewer viewer = docViewer();
		// With auto refresh off a selection would not reach the viewer, so it is turned on first.
		if (!(Boolean) field(viewer, "autoRefresh")) {
			act(() -> ((IAction) field(viewer, "toggleAutoRefresh")).run());
		}
		select(unid);
		// The wait for idle jobs keeps a pending reload from replacing the table right after the
		// check.
		waitUntil("the DocViewer to show " + unid, () -> notesJobsIdle() && unid.equals(value(viewer, "#Note-UNID")));
		return viewer;
	}

	/** Selects the document in the client's list, as a user's click does. */
	static void select(String unid) {
		act(() -> {
			IViewPart list = page().findView("notes.client.documents");
			page().activate(list);
			StructuredViewer documents = (StructuredViewer) list.getSite().getSelectionProvider();
			for (Object summary : (Object[]) documents.getInput()) {
				// A summary matches when its URL ends in "/" and the UNID. When several match, the
				// last one stays selected.
				if (((DocumentSummary) summary).getUrl().endsWith("/" + unid)) {
					documents.setSelection(new StructuredSelection(summary));
				}
			}
		});
	}

	static SimpleTable table(Object part) {
		return field(part, "table");
	}

	/** Column 3 of the shown row of that item, or null. */
	static String value(Object part, String item) {
		TableData data = table(part).getTableData();
		int row = data.indexOf(1, item);
		// Column 1 holds the item name and column 3 the shown value.
		return row == -1 ? null : (String) data.getObject(row, 3);
	}

	static List<Object> column(TableData data, int column) {
		List<Object> result = new ArrayList<Object>();
		for (int row = 0; row < data.size(); row++) {
			result.add(data.getObject(row, column));
		}
		return result;
	}

	/** The toolbar action of the view with this text. */
	static IAction action(IViewPart view, String text) {
		return ui(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
				// Only the view's toolbar is searched. No action with this text throws
				// IllegalArgumentException.
				if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
					return ((ActionContributionItem) item).getAction();
				}
			}
			throw new IllegalArgumentException(text);
		});
	}

	static Shell shellOf(Class<?> dialogType) {
		for (Shell shell : display().getShells()) {
			// A JFace dialog's shell carries its Window as data. Callers need the UI thread for
			// getShells.
			if (!shell.isDisposed() && dialogType.isInstance(shell.getData())) {
				return shell;
			}
		}
		return null;
	}

	static <T extends Window> T waitForDialog(Class<T> dialogType) {
		waitUntil("a " + dialogType.getSimpleName(), () -> shellOf(dialogType) != null);
		// SelectionDialog brings its shell to the front 300 ms after it opens, and fails if closed by then
		sleep(400);
		return ui(() -> dialogType.cast(shellOf(dialogType).getData()));
	}

	static Button button(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			// Nested composites are searched depth first, and the first match in child order wins.
			Button found = child instanceof Composite ? button((Composite) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the button with this text in the dialog. */
	static void press(Window dialog, String text) {
		// A dialog without a button of this text makes click get null, and the call fails.
		act(() -> click(button(dialog.getShell(), text)));
	}

	/** Types the terms into the dialog's filter field and presses Return there. */
	static void filter(SelectionDialog<?> dialog, String terms) {
		act(() -> {
			Text field = field(dialog, "suchBegriff");
			field.setText(terms);
			Event enter = new Event();
			enter.detail = SWT.TRAVERSE_RETURN;
			// A Traverse event with TRAVERSE_RETURN is what the field gets when Return is pressed.
			field.notifyListeners(SWT.Traverse, enter);
		});
	}

	static void click(Widget widget) {
		// A Selection event is sent straight to the widget, with no mouse input.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	static void closeDialogs() {
		// Once the workbench has shut down there is no display to close anything on.
		if (PlatformUI.isWorkbenchRunning()) {
			act(() -> {
				for (Shell shell : display().getShells()) {
					// Only dialogs are closed. Workbench windows also carry a Window as their
					// shell's data, so they are left out.
					if (shell.getData() instanceof Window && !(shell.getData() instanceof org.eclipse.ui.IWorkbenchWindow)) {
						((Window) shell.getData()).close();
					}
				}
			});
		}
	}
}
