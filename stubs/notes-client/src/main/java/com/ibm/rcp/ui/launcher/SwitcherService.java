package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.PartInitException;

/**
 * Stand-in for the Notes client's switcher service (an OSGi service): shows the view or the new
 * window that the param describes.
 */
public interface SwitcherService {
	SwitcherResult show(SwitcherParam param) throws PartInitException;
}
