package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Stand-in for what the switcher hands back: the view it showed (none for a new window) and the
 * window.
 */
public class SwitcherResult {
	private final IViewReference viewReference;
	private final IWorkbenchWindow window;

	public SwitcherResult(IViewReference viewReference, IWorkbenchWindow window) {
		this.viewReference = viewReference;
		this.window = window;
	}

	public IViewReference getViewReference() {
		return viewReference;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}
}
