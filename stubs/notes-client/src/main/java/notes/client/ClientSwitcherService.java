package notes.client;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;

/**
 * Stand-in for the Notes client's switcher service: shows the param's view (with its secondary id)
 * in the param's window, or with mode 3 opens a new window with the param's title.
 */
public class ClientSwitcherService implements SwitcherService {
	@Override
	public SwitcherResult show(SwitcherParam param) throws PartInitException {
		if (param.getMode() == SwitcherParam.MODE_NEW_WINDOW) {
			ClientWorkbenchAdvisor.nextWindowTitle = param.getTitle();
			try {
				return new SwitcherResult(null, PlatformUI.getWorkbench().openWorkbenchWindow(Perspective.ID, null));
			} catch (WorkbenchException e) {
				throw new PartInitException(e.getMessage(), e);
			}
		}
		IWorkbenchWindow window = param.getWindow();
		IWorkbenchPage page = window.getActivePage();
		page.showView(param.getViewId(), param.getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
		return new SwitcherResult(page.findViewReference(param.getViewId(), param.getSecondaryId()), window);
	}
}
