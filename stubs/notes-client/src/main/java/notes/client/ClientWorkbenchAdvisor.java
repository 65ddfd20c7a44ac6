package notes.client;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The stand-in client's workbench: no saved state, and windows titled "Notes" unless the switcher
 * asked for another title.
 */
public class ClientWorkbenchAdvisor extends WorkbenchAdvisor {
	/** The title of the next window that opens; the switcher sets it for a new window. */
	static String nextWindowTitle;

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		configurer.setSaveAndRestore(false);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				IWorkbenchWindowConfigurer c = getWindowConfigurer();
				c.setInitialSize(new Point(1100, 750));
				c.setShowCoolBar(false);
				c.setShowStatusLine(true);
				c.setTitle(nextWindowTitle != null ? nextWindowTitle : "Notes");
				nextWindowTitle = null;
			}
		};
	}
}
