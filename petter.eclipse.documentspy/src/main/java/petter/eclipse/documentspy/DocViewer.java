/*
 * Shows the items of one Notes document in a filterable table inside an Eclipse view and keeps it
 * in step with the workbench selection. selectionChanged turns the URL of a selected
 * DocumentSummary into a path array. updateDocument loads that document in a NotesSessionJob and
 * builds NItem rows through updateSingleTable, which hands them to the table on the UI thread. The
 * fields document, visibleDocument and processDocument are shared by the UI thread and these jobs:
 * the last requested path, the path last sent to updateDocument, and the load in flight. Toolbar
 * actions list and delete profile documents, refresh, toggle auto refresh and open a snapshot,
 * while the filter text and popup menu narrow the rows through advancedFilter.
 */
package petter.eclipse.documentspy;

import com.ibm.csi.types.DocumentSummary;
import com.ibm.notes.java.api.util.NotesSessionJob;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class DocViewer extends ViewPart implements ISelectionListener {
	public static final String id = "petter.eclipse.docviewer";

	// table column headers
	private static final String[] spaltenTitel = { "#HIDE", "Item", "Type",
			"Value" };

	// table
	private SimpleTable table;

	// content filter
	private Text filter;

	// filter fields
	private List<String> felderFilter;

	// the current document
	private String[] document;

	/**
	 * Path parts of the document last passed to updateDocument, or null once the table was
	 * cleared. Index 0 is URL-encoded and, once decoded, is passed as the server argument of
	 * openByReplicaID; index 1 is the replica ID and index 3 the UNID. Unlike document, a
	 * selection does not change it while auto refresh is off.
	 */
	private String[] visibleDocument;

	// auto-refresh document
	private boolean autoRefresh = true;

	/**
	 * Enabled only while the loaded document is a profile; every call of updateDocument that is
	 * not dropped as a duplicate disables it first.
	 */
	private IAction deleteProfile;

	private IAction toggleAutoRefresh;

	private IAction snapshot;

	private MenuItem copy;

	private MenuItem filterFieldSelection;

	/**
	 * Enabled only while felderFilter holds a field list.
	 */
	private MenuItem removeFieldSelection;

	// advanced table column filter
	private ITableDataAdvancedFilter advancedFilter = new ITableDataAdvancedFilter() {

		// Returns true to keep a row. When a field list is set, rows whose lower-cased item name
		// is not in it are dropped first. Then, with a non-empty trimmed filter text, a row stays
		// only if the text of some non-null cell contains it, ignoring case. Example: filter "
		// Mail " becomes "mail", which is found in "mailfile", so a row named MailFile stays.
		public boolean isFiltered(List<Object> zeile) {

			// remove filter fields
			if (felderFilter != null) {
				// Lower-cased to match how names are stored in felderFilter.
				String feld = ((String) zeile.get(1)).toLowerCase();

				if (!felderFilter.contains(feld))
					return false;
			}

			// text compare
			String einfilter = filter.getText().toLowerCase().trim();

			if (!einfilter.equals("")) {
				for (Object s : zeile) {
					if (s != null)
						if (s.toString().toLowerCase().contains(einfilter)) {
							return true;
						}
				}

				return false;
			} else {
				return true;
			}
		}
	};

	public DocViewer() {
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);

		// the filter text field
		filter = new Text(comp, SWT.BORDER);

		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		filter.setLayoutData(data);
		filter.addModifyListener(new ModifyListener() {

			// Attaches the filter again and sets the table's own data again, so the rows are
			// checked against the new text on each keystroke.
			public void modifyText(ModifyEvent e) {
				table.getTableData().setAdvancedFilter(advancedFilter);
				table.setTableData(table.getTableData());
			}
		});

		// table with single document table
		table = new SimpleTable(comp, SWT.MULTI | SWT.FULL_SELECTION, 0,
				spaltenTitel, new TableData(), new TableDecorator() {});

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(data);
		table.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				// stateMask must equal SWT.CTRL exactly, so Ctrl with Shift or another modifier
				// held does not copy.
				if (e.stateMask == SWT.CTRL && e.keyCode == 'c') {
					copyClipboard();
				}
			}
		});

		// create menu
		Menu popupMenu = new Menu(table);
		copy = new MenuItem(popupMenu, SWT.NONE);
		copy.setText("copy");
		copy.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				copyClipboard();
			}
		});

		filterFieldSelection = new MenuItem(popupMenu, SWT.NONE);
		filterFieldSelection.setText("Show only selected Fields");
		filterFieldSelection.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Replaces any earlier list with the lower-cased names from column 1 of the
				// selected rows. With no rows selected the list is empty, and every row stays
				// hidden until Show all Fields is chosen.
				felderFilter = new ArrayList<String>();

				TableData data = table.getTableData();

				for (int row : table.getSelectionIndices()) {
					felderFilter
							.add(((String) data.getObject(row, 1)).toLowerCase());
				}

				data.setAdvancedFilter(advancedFilter);
				table.setTableData(data);
				removeFieldSelection.setEnabled(true);
			}
		});

		removeFieldSelection = new MenuItem(popupMenu, SWT.NONE);
		removeFieldSelection.setText("Show all Fields");
		removeFieldSelection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null, not an empty list, switches the field check in isFiltered off.
				felderFilter = null;

				TableData data = table.getTableData();
				data.setAdvancedFilter(advancedFilter);
				table.setTableData(data);

				removeFieldSelection.setEnabled(false);
			}
		});
		// Starts disabled because no field list exists yet.
		removeFieldSelection.setEnabled(false);

		table.setMenu(popupMenu);

		// edit a item on doppleclick
		table.addSelectionListener(new SelectionListener() {

			// A double-click opens the editor for the first selected NItem. A reload of
			// visibleDocument follows in every case except OK with nothing shown. After a cancel
			// with nothing shown, updateDocument(null) only clears the table again.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (table.getSelection().size() == 0)
					return;

				SimpleEditItemDialog dialog = new SimpleEditItemDialog(table
						.getShell(), (NItem) table.getSelection().get(0));

				if (dialog.open() == IDialogConstants.OK_ID
						&& visibleDocument == null)
					return;

				// update document
				updateDocument(visibleDocument);
			}

			public void widgetSelected(SelectionEvent e) {
			}
		});

		createActions();

		// selectionService
		ISelectionService selectionService = getSite().getWorkbenchWindow()
				.getSelectionService();

		selectionService.addPostSelectionListener(this);

	}

	private void createActions() {
		IToolBarManager toolbar = getViewSite().getActionBars()
				.getToolBarManager();
		IMenuManager menu = getViewSite().getActionBars().getMenuManager();

		// open profile documents
		IAction openProfileDocument = new Action() {
			// Turns auto refresh off first, so a later workbench selection does not replace the
			// chosen profile document, and sets the toggle's icon and text to match. The job then
			// lists the profile documents in the database of visibleDocument and lets the user
			// pick one on the UI thread.
			@Override
			public void run() {
				// change refresh action

				autoRefresh = false;
				toggleAutoRefresh
						.setImageDescriptor(ImageDescriptor
								.createFromFile(
										getClass(),
										"/petter/eclipse/documentspy/images/manrefresh.png"));
				toggleAutoRefresh.setText("enable auto refresh");
				toggleAutoRefresh.setToolTipText("enable auto refresh");

				// job
				NotesSessionJob job = new NotesSessionJob(
						"List Profile Documents") {

					@Override
					protected IStatus runInNotesThread(Session session,
							IProgressMonitor monitor) throws NotesException {

						// Nothing is listed while no document is shown, because the server and
						// replica ID come from visibleDocument.
						if (visibleDocument == null)
							return Status.OK_STATUS;

						monitor.beginTask("List Profile Documents",
								IProgressMonitor.UNKNOWN);

						// load data
						String datenbank = "";

						try {
							datenbank = URLDecoder.decode(visibleDocument[0],
									"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							return Status.OK_STATUS;
						}

						Database db = session.getDatabase(null, null);
						db.openByReplicaID(datenbank, visibleDocument[1]);

						// ids
						NoteCollection nc = db.createNoteCollection(false);
						// The collection starts with nothing selected and adds only profiles, so
						// the loop visits profile notes alone.
						nc.setSelectProfiles(true);
						nc.buildCollection();

						String noteID = nc.getFirstNoteID();
						Document doc;

						// all profile documents
						TableData data = new TableData();
						int i = 0;

						// The loop ends on a null or empty note ID. i counts rows and j counts the
						// columns within each row.
						while (noteID != null && !noteID.equals("")) {
							doc = db.getDocumentByID(noteID);

							// information
							int j = 0;

							try {
								// Column 0 is under the "#HIDE" header and holds a key in the same
								// slash layout as a selection URL, with a single space as the
								// third element. The server part is URL-encoded, so a "/" inside
								// it becomes %2F and cannot shift the split; index 3 is
								// always the UNID.
								data.setObject(
										i,
										j++,
										URLEncoder.encode(datenbank, "UTF-8")
												+ "/" + visibleDocument[1]
												+ "/ /" + doc.getUniversalID());
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							data.setObject(i, j++, doc.getNameOfProfile());
							data.setObject(i, j++, doc.getKey());

							// iterator
							i++;
							// Each document is recycled before the loop moves to the next note ID,
							// which releases its Notes handle.
							doc.recycle();
							noteID = nc.getNextNoteID(noteID);
						}

						nc.recycle();
						db.recycle();

						// viewer
						Display.getDefault().asyncExec(new Runnable() {

							// Runs on the UI thread. The chosen key is split with limit -1 into
							// the same four-part layout that a selection URL gives, so
							// updateDocument can read indices 0, 1 and 3 from it.
							public void run() {
								SelectionDialog<String> dialog = new SelectionDialog<String>(
										table.getShell(),
										data,
										new String[] { "#HIDE", "Profile",
												"Key" },
										"Please choose the profile document you want to view in the document spy",
										"Profile selection", null, false);

								if (dialog.open() == IDialogConstants.OK_ID
										&& dialog.getCurrentSelection().size() > 0) {
									document = dialog.getCurrentSelection()
											.get(0).split("/", -1);
									updateDocument(document);
								}
							}
						});

						// everthing is fine
						return Status.OK_STATUS;
					}

				};
				job.schedule();
			}
		};
		openProfileDocument.setText("Open Profile document");
		openProfileDocument.setToolTipText("Open Profile document");
		openProfileDocument.setImageDescriptor(ImageDescriptor.createFromFile(
				getClass(), "/petter/eclipse/documentspy/images/profile.png"));
		toolbar.add(openProfileDocument);
		menu.add(openProfileDocument);

		// toggle auto refresh
		toggleAutoRefresh = new Action() {
			@Override
			public void run() {
				// Flips the flag. The text and icon then describe what the next click will do, not
				// the current state.
				if (autoRefresh) {
					autoRefresh = false;
					this.setImageDescriptor(ImageDescriptor.createFromFile(
							getClass(),
							"/petter/eclipse/documentspy/images/manrefresh.png"));
					this.setText("enable auto refresh");
					this.setToolTipText("enable auto refresh");
				} else {
					autoRefresh = true;
					this.setImageDescriptor(ImageDescriptor.createFromFile(
							getClass(),
							"/petter/eclipse/documentspy/images/autorefresh.png"));
					this.setText("disable auto refresh");
					this.setToolTipText("disable auto refresh");
				}
			}
		};
		toggleAutoRefresh.setImageDescriptor(ImageDescriptor.createFromFile(
				getClass(), "/petter/eclipse/documentspy/images/autorefresh.png"));
		// Starts enabled to match the initial value of autoRefresh.
		toggleAutoRefresh.setText("disable auto refresh");
		toggleAutoRefresh.setToolTipText("disable auto refresh");
		toolbar.add(toggleAutoRefresh);
		menu.add(toggleAutoRefresh);

		// refresh document
		IAction refresh = new Action() {
			// Reloads document, the last requested path. This can differ from visibleDocument when
			// a selection arrived while auto refresh was off.
			@Override
			public void run() {
				// check
				if (document == null)
					return;

				updateDocument(document);
			}
		};
		refresh.setText("refresh Document");
		refresh.setToolTipText("refresh Document");
		refresh.setImageDescriptor(ImageDescriptor.createFromFile(getClass(),
				"/petter/eclipse/documentspy/images/refresh.png"));
		toolbar.add(refresh);
		menu.add(refresh);

		// delete profile document
		deleteProfile = new Action() {
			@Override
			public void run() {
				// check
				if (visibleDocument == null)
					return;

				// confirm dialog
				MessageBox qu = new MessageBox(table.getShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				qu.setMessage("Do you really want to delete the profile document");
				qu.setText("Delete profile document");

				if (qu.open() != SWT.YES)
					return;

				// the confirmed document, not one selected before the job runs
				final String[] profile = visibleDocument;

				// job
				NotesSessionJob job = new NotesSessionJob(
						"Delete Profile Document") {

					@Override
					protected IStatus runInNotesThread(Session session,
							IProgressMonitor monitor) throws NotesException {
						// database
						String datenbank = "";

						try {
							datenbank = URLDecoder.decode(profile[0],
									"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							return Status.OK_STATUS;
						}

						// document
						Database db = session.getDatabase(null, null);
						// Opens the database from the decoded server and the replica ID, then
						// fetches the profile by the UNID at index 3.
						db.openByReplicaID(datenbank, profile[1]);
						Document doc = db
								.getDocumentByUNID(profile[3]);
						// remove(true) forces the deletion even if the document was changed after
						// it was opened.
						doc.remove(true);
						doc.recycle();
						db.recycle();

						// The deleted document can no longer be shown, so the table is cleared on
						// the UI thread.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								updateDocument(null);
							}
						});

						// everything is fine
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}
		};
		deleteProfile.setText("Delete Profiledocument");
		deleteProfile.setToolTipText("Delete Profiledocument");
		deleteProfile.setImageDescriptor(ImageDescriptor
				.createFromFile(getClass(),
						"/petter/eclipse/documentspy/images/deleteprofile.png"));
		// Stays disabled until a load finds a profile document.
		deleteProfile.setEnabled(false);
		toolbar.add(deleteProfile);
		menu.add(deleteProfile);

		// snapshot
		snapshot = new Action() {
			// Opens the snapshot perspective and hands the new SnapshotViewer the rows together
			// with index 0, the replica ID and the UNID of visibleDocument.
			public void run() {
				try {
					SnapshotViewer snapshotViewer = SimplePerspectiveSwitcher
							.openPerspektive(
									"petter.eclipse.snapshotviewer", Activator
											.getDefault().getUniqueViewId(),
									"Snapshot", false);

					// Needs visibleDocument to be non-null; the action is enabled only after a
					// table load, and disabled again when the table is cleared. The
					// snapshot gets its own copy of the shown rows, so later filtering here does
					// not change it.
					snapshotViewer.initialize(new TableData(table.getTableData()),
							visibleDocument[0], visibleDocument[1],
							visibleDocument[3]);
				} catch (PartInitException e) {
					e.printStackTrace();
				}

			}
		};
		snapshot.setText("Create a Snapshot");
		snapshot
				.setToolTipText("Create a snapshot of the current document and analyze future changes");
		snapshot.setImageDescriptor(ImageDescriptor.createFromFile(getClass(),
				"/petter/eclipse/documentspy/images/snapshot.png"));
		snapshot.setEnabled(false);
		toolbar.add(snapshot);
		menu.add(snapshot);

	}

	@Override
	public void setFocus() {
	}

	// current process document
	private volatile String[] processDocument;


	/**
	 * Handles post selections from other parts; its own part is skipped, so selecting rows in this
	 * table does not start a reload. Only the first selected element counts. If it is not a
	 * DocumentSummary with a URL of at least nine characters, the method returns. Otherwise the
	 * URL is stored and loaded, and the loop breaks.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// check selection
		// important
		if (part == this)
			return;

		if (!(selection instanceof IStructuredSelection))
			return;

		// check each selection
		boolean found = false;

		for (Object obj : ((IStructuredSelection) selection).toList()) {
			String url = null;

			// condition
			if (url == null && obj instanceof DocumentSummary) {
				DocumentSummary documentSummary = (DocumentSummary)obj;
				url = documentSummary.getUrl();
			}

			// objekt is not what we expect
			if (url == null || url.length() < 9)
				return;

			// Drops the first eight characters and splits the rest on "/". Limit -1 keeps empty
			// parts, so indices 0, 1 and 3 stay in place; for example "a/b/c/d" after the prefix
			// gives {"a","b","c","d"}. document is set even while auto refresh is off.
			document = url.substring(8).split("/", -1);
			found = true;

			if (autoRefresh)
				updateDocument(document);

			// do only one document
			if (found) {
				break;
			}
		}

	}

	/**
	 * Update a given document in a background can-cellable job
	 * 
	 * @param properties
	 */
	private void updateDocument(final String[] properties) {
		// check if the document is already viewd; null (clear the table) is always done, though
		// processDocument is null too once a load has finished
		if (properties != null && Arrays.equals(properties, processDocument))
			return;

		// A call with the same path as the load in flight is dropped. The job clears
		// processDocument when it ends, so the same path can be loaded again afterwards. The field
		// is volatile because the job thread writes it.
		processDocument = properties;
		// Stays disabled until the job finds that the loaded document is a profile.
		deleteProfile.setEnabled(false);
		visibleDocument = properties;

		// check if the properties are null; with nothing shown there is nothing to snapshot
		if (properties == null) {
			snapshot.setEnabled(false);
			table.setTableData(new TableData());
			return;
		}

		// real update
		NotesSessionJob job = new NotesSessionJob("Update DocumentSpy") {

			@Override
			protected IStatus runInNotesThread(Session session,
					IProgressMonitor monitor) throws NotesException {
				// load data
				String datenbank = "";

				try {
					datenbank = URLDecoder.decode(properties[0], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return Status.OK_STATUS;
				}

				// canceld
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;

				// update
				Database db = session.getDatabase(null, null);
				db.openByReplicaID(datenbank, properties[1]);
				Document doc = db.getDocumentByUNID(properties[3]);
				// Rows are added in a fixed order: the three pseudo items, then the profile
				// fields, then every real item. Each NItem carries the same decoded server,
				// replica ID and UNID.
				List<NItem> items = new ArrayList<NItem>();

				// additional items
				items.add(new NItem("#Notes-URL", doc.getNotesURL(), datenbank,
						properties[1], properties[3]));

				items.add(new NItem("#Note-ID", doc.getNoteID(), datenbank,
						properties[1], properties[3]));

				items.add(new NItem("#Note-UNID", doc.getUniversalID(),
						datenbank, properties[1], properties[3]));

				// profile documents
				if (doc.isProfile()) {
					items.add(new NItem("#IsProfile", "True", datenbank,
							properties[1], properties[3]));

					items.add(new NItem("#Name of Profile", doc
							.getNameOfProfile(), datenbank, properties[1],
							properties[3]));

					items.add(new NItem("#Key of Profile", doc.getKey(),
							datenbank, properties[1], properties[3]));

					// Re-enables the delete action that updateDocument disabled before scheduling
					// this job.
					deleteProfile.setEnabled(true);
				}

				// all items of the document
				for (Item item : (List<Item>) doc.getItems()) {
					try {
						// An item with no values still gets a row, built with a null value array,
						// which updateSingleTable shows as an empty cell. A NotesException on one
						// item is printed with the item's name, and the remaining items are still
						// read.
						Vector v = item.getValues();

						if (v == null || v.size() == 0) {
							items.add(new NItem(item.getName(), null, item
									.getType(), datenbank, properties[1],
									properties[3]));
						} else {
							items
									.add(new NItem(item.getName(),
											v.toArray(), item
													.getType(), datenbank,
											properties[1], properties[3]));
						}
					} catch (NotesException e) {
						e.printStackTrace();
						System.out.println("Item: " + item.getName());
					}
				}

				// The rows are built here on the job thread; updateSingleTable passes them to the
				// UI thread itself.
				updateSingleTable(items);
				processDocument = null;

				// everything is fine
				return Status.OK_STATUS;
			}
		};
		// also when the load fails, so the document can be loaded again
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				processDocument = null;
			}
		});
		job.schedule();
	}

	/**
	 * Turns items into four-column rows: the NItem itself under the hidden header, then the name,
	 * the formatted type and the formatted value. The table is replaced on the UI thread, which
	 * also enables the snapshot action and attaches the filter, so the current filter text and
	 * field list apply to the new rows.
	 */
	protected void updateSingleTable(List<NItem> items) {
		// prepare table data
		final TableData result = new TableData();
		int i = 0;

		for (NItem item : items) {
			int j = 0;

			result.setObject(i, j++, item);
			result.setObject(i, j++, item.getName());
			result.setObject(i, j++, item.getFormatedType());

			// Items with no values were built with a null value array, so this shows an
			// empty cell instead of formatting.
			if (item.getObj() == null || item.getObj().length == 0) {
				result.setObject(i, j++, "");
			} else {
				result.setObject(i, j++, item.getFormatedValue());
			}

			i++;
		}

		// set tabledata in special swt thread with old and generated
		// table data

		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				snapshot.setEnabled(true);

				result.setAdvancedFilter(advancedFilter);
				table.setTableData(result);
			}

		});
	}

	@Override
	public void dispose() {
		super.dispose();

		ISelectionService selectionService = getSite().getWorkbenchWindow()
				.getSelectionService();

		// Stops post-selection events from reaching the disposed view; the listener was added in
		// createPartControl.
		selectionService.removePostSelectionListener(this);
	}

	/**
	 * Copies only the formatted value of the first selected row, as plain text; with no selection
	 * nothing happens. The Clipboard object is disposed right after its contents are set.
	 */
	private void copyClipboard() {
		if (table.getSelection().size() == 0)
			return;

		Clipboard cb = new Clipboard(this.table.getDisplay());

		String textData = ((NItem) table.getSelection().get(0)).getFormatedValue();

		TextTransfer textTransfer = TextTransfer.getInstance();

		Transfer[] transfers = new Transfer[] { textTransfer };

		Object[] data = new Object[] { textData };

		cb.setContents(data, transfers);
		cb.dispose();
	}

}
