package notes.client;

import java.nio.file.Paths;

import lotus.domino.NotesStore;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

import com.ibm.rcp.ui.launcher.SwitcherService;

/**
 * Stand-in for the IBM Notes client, a whole host program that can't be had here: it loads the
 * stand-in back end from the data file that the system property notes.data names, registers the
 * switcher service and opens a workbench window with the document list and the DocViewer.
 */
public class Application implements IApplication {
	@Override
	public Object start(IApplicationContext context) throws Exception {
		NotesStore.load(Paths.get(System.getProperty("notes.data")));
		ServiceRegistration<SwitcherService> switcher = FrameworkUtil.getBundle(Application.class).getBundleContext()
				.registerService(SwitcherService.class, new ClientSwitcherService(), null);
		Display display = PlatformUI.createDisplay();
		try {
			int rc = PlatformUI.createAndRunWorkbench(display, new ClientWorkbenchAdvisor());
			return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			switcher.unregister();
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed()) {
				workbench.close();
			}
		});
	}
}
