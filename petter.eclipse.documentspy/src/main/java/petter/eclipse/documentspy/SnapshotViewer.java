/*
 * Shows the items of one Notes document in a table and, each time the toolbar action runs, reads
 * the document again and appends a column with the current values. initialize stores the shared
 * TableData and the document's server, replica ID and UNID, then builds the table. The delta
 * action reads those fields in a background job and writes the new values into the same TableData.
 * It then posts to the UI thread, which adds a timestamp title and rebuilds the whole table. The
 * decorator colours each delta cell by comparing it with the cell to its left.
 */
package petter.eclipse.documentspy;

import com.ibm.notes.java.api.util.NotesSessionJob;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class SnapshotViewer extends ViewPart
{
	private SimpleTable table;
	/**
	 * Column titles passed to SimpleTable; each delta run appends one timestamp, so the title
	 * count stays 4 plus the number of runs.
	 */
	private List<String> spaltenTitel;
	private TableData data;
	private String replicaID;
	private String unID;
	private String server;
	private Composite comp;
	private IAction delta;
	
	/**
	 * Offset of the next delta column from column 3; 1 puts the first delta into column 4.
	 */
	private int deltaCol = 1;

	/**
	 * Allocated on the default display when the view is constructed and released in dispose.
	 */
	private final Color red = new Color(Display.getDefault(), 255, 100, 100);
	private final Color blue = new Color(Display.getDefault(), 100, 100, 255);
	private final Color green = new Color(Display.getDefault(), 100, 255, 100);
	
	public static final String id = "petter.eclipse.snapshotviewer"; //$NON-NLS-1$

	public SnapshotViewer()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		red.dispose();
		green.dispose();
		blue.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent)
	{
		// Kept as the parent for the SimpleTable that updateTable recreates each time.
		comp = parent;
		createActions();
	}

	private void createActions()
	{
		IToolBarManager toolbar = getViewSite().getActionBars().getToolBarManager();

		delta = new Action()
		{
			@Override
			public void run()
			{
				// Disabled until the UI callback (or, when the job fails, its done listener)
				// re-enables it, so only one delta job runs at a time and deltaCol is not bumped
				// twice at once.
				delta.setEnabled(false);
				// The job body runs off the UI thread, so all widget changes are posted through
				// Display.asyncExec.
				NotesSessionJob job = new NotesSessionJob("Deltavalues hinzufügen")
				{
					protected IStatus runInNotesThread(Session session, IProgressMonitor monitor) throws NotesException
					{
						if (monitor.isCanceled())
						{
							return Status.CANCEL_STATUS;
						}
						// getDatabase(null, null) yields an unopened Database, which
						// openByReplicaID then opens on the stored server.
						Database db = session.getDatabase(null, null);
						db.openByReplicaID(server, replicaID);
						Document doc = db.getDocumentByUNID(unID);
						List<NItem> items = new ArrayList<NItem>();
						// Pseudo items marked with "#" are added before the real items, so they
						// are listed first when they are new rows.
						items.add(new NItem("#Notes-URL", doc.getNotesURL(), server, replicaID, unID));
						items.add(new NItem("#Note-ID", doc.getNoteID(), server, replicaID, unID));
						items.add(new NItem("#Note-UNID", doc.getUniversalID(), server, replicaID, unID));

						if (doc.isProfile())
						{
							items.add(new NItem("#IsProfile", "True", server, replicaID, unID));
							items.add(new NItem("#Name of Profile", doc.getNameOfProfile(), server, replicaID, unID));
							items.add(new NItem("#Key of Profile", doc.getKey(), server, replicaID, unID));
						}

						for (Object obj : doc.getItems())
						{
							Item item = (Item) obj;
							try
							{
								Vector vector = item.getValues();
								if (vector != null && vector.size() != 0)
								{
									// Multi-valued items are stored as an array; an item with no
									// values gets a null value.
									items.add(new NItem(item.getName(), vector.toArray(), item.getType(), server, replicaID, unID));
								}
								else
								{
									items.add(new NItem(item.getName(), null, item.getType(), server, replicaID, unID));
								}
							}
							catch (NotesException e)
							{
								e.printStackTrace();
								System.out.println("Item: " + item.getName());
							}
						}
						for (NItem item : items)
						{
							// Rows are matched by the item name in column 1. An item not seen
							// before is appended as a new row, and its earlier columns stay null.
							int pos = data.indexOf(1, item.getName());
							if (pos == -1)
							{
								pos = data.size();
							}
							data.setObject(pos, 0, item);
							data.setObject(pos, 1, item.getName());
							data.setObject(pos, 2, item.getFormatedType());
							// Example: on the third run deltaCol is 3, so values land in column 6.
							data.setObject(pos, 3 + deltaCol, item.getFormatedValue());
						}
						// Incremented in the job before the UI callback adds the matching title,
						// so the next run writes one column further right.
						deltaCol++;

						Display.getDefault().asyncExec(new Runnable()
						{
							public void run()
							{
								delta.setEnabled(true);
								spaltenTitel.add(DateFormat.getDateTimeInstance().format(new Date()));
								updateTable();
							}
						});

						return Status.OK_STATUS;
					}
				};
				// A job that fails or is cancelled adds no column; the action is enabled again.
				job.addJobChangeListener(new JobChangeAdapter()
				{
					@Override
					public void done(IJobChangeEvent event)
					{
						// Successful runs re-enable the action in the asyncExec callback instead.
						if (!event.getResult().isOK())
						{
							delta.setEnabled(true);
						}
					}
				});
				job.schedule();
			}
		};
		delta.setText("Add Delta Column");
		delta.setToolTipText("Add a new column with the current values and compare them with the last update");
		delta.setImageDescriptor(ImageDescriptor.createFromFile(getClass(), "/petter/eclipse/documentspy/images/delta.png"));
		toolbar.add(delta);
	}

	public void setFocus()
	{

	}

	public void initialize(TableData data, String server, String replicaID, String unID)
	{
		// Reset so that a new document starts its deltas at column 4 again.
		deltaCol = 1;
		this.data = data;
		this.replicaID = replicaID;
		this.unID = unID;
		try
		{
			// The server name arrives URL-encoded. If decoding throws, this.server keeps its
			// previous value.
			this.server = URLDecoder.decode(server, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// Column 0 holds the NItem object and is titled "#HIDE"; columns 1 to 3 are name, type and
		// base value.
		spaltenTitel = new ArrayList<String>(Arrays.asList("#HIDE", "Item", "Type", "Basevalue"));
		updateTable();
	}

	private void updateTable()
	{
		// The table is rebuilt rather than updated because the column count changes with every
		// delta run.
		if (table != null)
		{
			if (!table.isDisposed())
			{
				table.dispose();
			}
		}

		table = new SimpleTable(comp, SWT.FULL_SELECTION, 0, spaltenTitel.toArray(new String[0]), data, new TableDecorator()
		{
			@Override
			public Color getBackgroundColor(int spalte, List<Object> obj)
			{
				// Only delta columns (4 and up) are coloured; column 4 is compared with the base
				// value in column 3. Null counts as "". A value that appears is green ("" to "x"),
				// one that vanishes is blue, and a changed one is red.
				if (spalte > 3)
				{
					String wertAlt;
					if (obj.get(spalte - 1) != null)
					{
						wertAlt = obj.get(spalte - 1).toString();
					}
					else
					{
						wertAlt = "";
					}
					
					String wertNeu;
					if (obj.get(spalte) != null)
					{
						wertNeu = obj.get(spalte).toString();
					}
					else
					{
						wertNeu = "";
					}
					
					if (wertAlt.equals("") && !wertNeu.equals(""))
					{
						return green;
					}
					else if (!wertAlt.equals("") && wertNeu.equals(""))
					{
						return blue;
					}
					else if (!wertAlt.equals(wertNeu))
					{
						return red;
					}
				}
				return super.getBackgroundColor(spalte, obj);
			}
		});
		// Lays the parent out again so the new table is placed and shown.
		comp.layout();
	}
}
