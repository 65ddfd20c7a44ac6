package com.ibm.rcp.ui.launcher;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Stand-in for the switcher's request: a view (id and secondary id) in a window, or with mode 3 a
 * new window, and a title.
 */
public class SwitcherParam {
	/** Opens a new workbench window. */
	public static final int MODE_NEW_WINDOW = 3;

	private final IWorkbenchWindow window;
	private String viewId;
	private String secondaryId;
	private String title;
	private int mode;

	public SwitcherParam(IWorkbenchWindow window) {
		this.window = window;
	}

	public IWorkbenchWindow getWindow() {
		return window;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}

	public String getSecondaryId() {
		return secondaryId;
	}

	public void setSecondaryId(String secondaryId) {
		this.secondaryId = secondaryId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
