package notes.client;

import java.util.LinkedHashMap;
import java.util.Map;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.NotesStore;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

import com.ibm.csi.types.DocumentSummary;

/**
 * The stand-in client's document list: every document of the store but the profile documents.
 * Selecting one puts a DocumentSummary with its Notes URL into the workbench selection.
 */
public class DocumentListView extends ViewPart {
	public static final String ID = "notes.client.documents";

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		final Map<DocumentSummary, String[]> rows = new LinkedHashMap<DocumentSummary, String[]>();
		try {
			for (Database database : NotesStore.getDatabases()) {
				for (Document document : NotesStore.getDocuments(database)) {
					if (!document.isProfile()) {
						rows.put(new DocumentSummary(document.getNotesURL()), new String[] { database.getTitle(), subject(document) });
					}
				}
			}
		} catch (NotesException e) {
			throw new IllegalStateException(e);
		}

		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		for (String title : new String[] { "Database", "Subject" }) {
			TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
			column.setText(title);
			column.setWidth(160);
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new RowLabelProvider(rows));
		viewer.setInput(rows.keySet().toArray());
		getSite().setSelectionProvider(viewer);
	}

	private static String subject(Document document) throws NotesException {
		for (Object item : document.getItems()) {
			if (((Item) item).getName().equalsIgnoreCase("Subject") && !((Item) item).getValues().isEmpty()) {
				return ((Item) item).getValues().get(0).toString();
			}
		}
		return document.getUniversalID();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private static class RowLabelProvider extends LabelProvider implements ITableLabelProvider {
		private final Map<DocumentSummary, String[]> rows;

		RowLabelProvider(Map<DocumentSummary, String[]> rows) {
			this.rows = rows;
		}

		public String getColumnText(Object element, int column) {
			return rows.get(element)[column];
		}

		public Image getColumnImage(Object element, int column) {
			return null;
		}
	}
}
