package notes.client;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

/**
 * The stand-in client's page: the document list on the left, the DocViewer beside it and room for
 * the snapshot views below.
 */
public class Perspective implements IPerspectiveFactory {
	public static final String ID = "notes.client.perspective";
	static final String DOC_VIEWER = "petter.eclipse.docviewer";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		String editorArea = layout.getEditorArea();
		layout.addView(DocumentListView.ID, IPageLayout.LEFT, 0.3f, editorArea);
		layout.addView(DOC_VIEWER, IPageLayout.TOP, 0.6f, editorArea);
		IPlaceholderFolderLayout snapshots = layout.createPlaceholderFolder("notes.client.snapshots", IPageLayout.BOTTOM, 0.5f, DOC_VIEWER);
		snapshots.addPlaceholder("petter.eclipse.snapshotviewer:*");
	}
}
