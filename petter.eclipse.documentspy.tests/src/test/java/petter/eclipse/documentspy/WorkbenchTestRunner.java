package petter.eclipse.documentspy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import notes.client.Application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Starts the stand-in client, runs every @Test method of the workbench test classes off the UI
 * thread once its window is up, closes the workbench and exits with 1 on a failure.
 */
public class WorkbenchTestRunner implements IApplication {
	private static final Class<?>[] TESTS = { DocViewerTest.class, ProfileDocumentTest.class, EditItemTest.class, SnapshotTest.class, SelectionDialogTest.class, SimpleTableTest.class };

	private int passed;
	private int failed;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The tests get their own thread, started before the client, so they can wait for its
		// window while this thread runs the client; join then waits for the last test.
		Thread runner = new Thread(this::runAll, "workbench tests");
		runner.start();
		new Application().start(context);
		runner.join();
		System.out.println(passed + " passed, " + failed + " failed");
		// A run in which no test passed also exits with 1, so a list with no @Test methods, or one
		// that fails before any test, is not reported as success.
		return failed == 0 && passed > 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private void runAll() {
		try {
			while (!PlatformUI.isWorkbenchRunning()) {
				Thread.sleep(100);
			}
			// the window is still opening while the workbench runs: no window, or one without its page yet
			WorkbenchTestCase.waitUntil("the client's window", () -> PlatformUI.getWorkbench().getWorkbenchWindows().length > 0
					&& WorkbenchTestCase.page() != null && WorkbenchTestCase.docViewer() != null);
			for (Class<?> type : TESTS) {
				Method[] methods = type.getDeclaredMethods();
				// getDeclaredMethods returns methods in no set order; sorting by name runs them in
				// the same order each time.
				Arrays.sort(methods, Comparator.comparing(Method::getName));
				for (Method method : methods) {
					if (method.isAnnotationPresent(Test.class)) {
						run(type, method);
					}
				}
			}
		} catch (Throwable e) {
			// A failure outside any single test, such as the window never appearing, counts as one
			// failed test so the exit code is 1.
			failed++;
			e.printStackTrace();
		} finally {
			if (PlatformUI.isWorkbenchRunning()) {
				// The workbench must be closed on the UI thread, and this runs on the test thread,
				// so the close is queued with asyncExec.
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
			}
		}
	}

	private void run(Class<?> type, Method method) {
		String name = type.getSimpleName() + "." + method.getName();
		try {
			method.setAccessible(true);
			method.invoke(type.getDeclaredConstructor().newInstance());
			passed++;
			System.out.println("PASS " + name);
		} catch (Throwable e) {
			failed++;
			System.out.println("FAIL " + name);
			(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(System.out);
			// A dialog left open by a failed test would block the tests after it.
			WorkbenchTestCase.closeDialogs();
		}
	}

	@Override
	public void stop() {
	}
}
