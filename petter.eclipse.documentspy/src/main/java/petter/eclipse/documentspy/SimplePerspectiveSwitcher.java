package petter.eclipse.documentspy;

import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.ServiceReference;

/**
 * Opens views and windows through the RCP SwitcherService, which is looked up from the bundle
 * context on each call and released after it.
 */
public class SimplePerspectiveSwitcher {

    /**
     * show a secondary view with @viewID in the first workbench window
     * @param viewID id of the view
     * @param secID secondary id of the view instance
     * @param titel name of the whole window
     * @param newWindow not used
     * @return the shown view
     * @throws PartInitException
     */

    @SuppressWarnings("unchecked")
    public static <E extends ViewPart>E openPerspektive(String viewID, String secID, String titel, boolean newWindow) throws PartInitException {
        // Obtain switcher service
        ServiceReference serviceReference = Activator.getDefault().getContext().getServiceReference(SwitcherService.class.getName());
        SwitcherService switcherService = (SwitcherService) Activator.getDefault().getContext().getService(serviceReference);

        // Create switcher parameter
        SwitcherParam param = new SwitcherParam(PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
        param.setViewId(viewID);
        param.setSecondaryId(secID);
        param.setTitle(titel);

        // Show switch target and retrieve result
        SwitcherResult result = switcherService.show(param);
        Activator.getDefault().getContext().ungetService(serviceReference);
        // getView(true) restores the view if needed. The cast is unchecked, so a mismatched E
        // fails only at the caller.
        return (E) result.getViewReference().getView(true);
    }

    /**
     * create a new window
     * @param titel the title of the window
     * @return the new window
     * @throws PartInitException
     */
    public static IWorkbenchWindow createNewWindow(String titel) throws PartInitException {
        // Obtain switcher service
        ServiceReference serviceReference = Activator.getDefault().getContext().getServiceReference(SwitcherService.class.getName());
        SwitcherService switcherService = (SwitcherService) Activator.getDefault().getContext().getService(serviceReference);

        // Create switcher parameter
        SwitcherParam param = new SwitcherParam(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        //mode 3: new window
        param.setMode(3);
        param.setTitle(titel);

        // Show switch target and retrieve result
        SwitcherResult result = switcherService.show(param);
        Activator.getDefault().getContext().ungetService(serviceReference);
        // Returns the window the switcher opened.
        return result.getWindow();
    }
}
