/*
 * A resizable TitleAreaDialog that shows TableData in a SimpleTable with a filter field above it,
 * and hands the rows the user picks to the caller through getCurrentSelection. The table's sort
 * column and direction are saved to the plugin preference store on close, keyed by the column
 * titles, and applied again the next time the dialog area is built. The dialog is also an
 * IProgressMonitor. beginTask builds a progress row with a cancel button, worked advances it and
 * done removes it. Each of these posts its widget changes through asyncExec, so a job on another
 * thread can report to it.
 */
package petter.eclipse.documentspy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectionDialog<E> extends TitleAreaDialog implements	IProgressMonitor {

	/**
	 * Loaded once from the classpath and disposed in close.
	 */
	private Image imageDialog;
	private TableData data;
	private ITableDecorator tableDecorator;
	private SimpleTable table;
	private String[] titles;
	private String message;
	private String titel;
	private boolean multiSelection;
	private Text suchBegriff;
	/**
	 * Re-read from the table by every button, by a default selection and by filtering. The list
	 * passed to a constructor may be null or empty.
	 */
	private List<E> currentSelection;
	/**
	 * Each selected row is represented by its value in this column. Row 0's value in this column
	 * is used as the fallback selection.
	 */
	private int argumentColumn;

	private Composite progressComp;
	private ProgressBar progressBar;
	private Label progressBarLabel;
	private Button progressBarButton;
	/**
	 * volatile because the cancel button writes it on the UI thread while a job reads it through
	 * isCanceled.
	 */
	private volatile boolean abbruch;

	public SelectionDialog(Shell parentShell, TableData data, List<E> currentSelection,	boolean multiSelection) {
		// Uses German default column titles, message and title, with column 0 as the argument
		// column.
		this(parentShell, data, new String[]{"Argument", "Bezeichnung"}, "Wählen Sie die passenden Werte aus der Liste aus", "Auswahl",	currentSelection, multiSelection, 0);
	}

	public SelectionDialog(Shell parentShell, TableData data, String[] titles,	String message, String titel, List<E> currentSelection) {
		this(parentShell, data, titles, message, titel, currentSelection, false, 0);
	}

	public SelectionDialog(Shell parentShell, TableData data, String[] titles,	String message, String titel, List<E> currentSelection, boolean multiSelection) {
		this(parentShell, data, titles, message, titel, currentSelection,multiSelection, 0);
	}

	public SelectionDialog(Shell parentShell, TableData data, String[] titles,	String message, String titel, List<E> currentSelection,	boolean multiSelection, int argumentColumn) {
		super(parentShell);
		this.data = data;
		this.multiSelection = multiSelection;
		this.currentSelection = currentSelection;
		this.tableDecorator = new TableDecorator();
		this.titles = titles;
		this.titel = titel;
		this.message = message;
		this.argumentColumn = argumentColumn;
	}

	@Override 
	protected Control createContents(Composite parent) {
		// Activates the shell 300 ms later, once it has been opened.
		Display.getDefault().timerExec(300, new Runnable() {
			@Override
			public void run() {
				getShell().forceActive();
			}
		});
		
		// The title area exists only after super.createContents, so the message, title and image
		// are set after this call.
		Control contents = super.createContents(parent);
		
		setMessage(message);
		setTitle(titel);
		
		if (imageDialog == null) {
			try (InputStream stream = this.getClass().getClassLoader()	.getResourceAsStream("petter/eclipse/documentspy/images/Lupe64.png")) {
				imageDialog = new Image(null, stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setTitleImage(imageDialog);
		
		return contents;
	}

	/**
	 * Keeps the field in step with whatever image was set last, so close disposes that image.
	 */
	public void setTitleImage(Image image) {
		super.setTitleImage(image);
		imageDialog = image;
	}

	@Override
	public boolean close() { 
		if (imageDialog != null) {
			imageDialog.dispose();
		}
		
		// Saves only when a sort is active. The key is the title list's text, e.g. "[Argument,
		// Bezeichnung]", so every dialog with the same column titles shares one stored sort.
		if (table.getSortDirection() != SWT.NONE) {
			String key = Arrays.asList(titles).toString();
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.setValue("SelectionDialogSortierungRichtung" + key, table.getSortDirection());
			store.setValue("SelectionDialogSortierungSpalte" + key, table.getSortColumn());
		}
		
		return super.close();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Neither button is the default, so Return in the table reaches widgetDefaultSelected
		// instead of pressing OK.
		createButton(parent, IDialogConstants.OK_ID, "OK", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "abbrechen", false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Every button, including cancel, stores the table selection. The caller tells OK from
		// cancel by the return code that super.buttonPressed sets.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			currentSelection = table.getSelection();
			close();
			super.buttonPressed(buttonId);
		}
		if (buttonId == IDialogConstants.OK_ID) {
			currentSelection = table.getSelection();
			close();
			super.buttonPressed(buttonId);
		}
		if (buttonId == IDialogConstants.CANCEL_ID) {
			currentSelection = table.getSelection();
			close();
			super.buttonPressed(buttonId);
		}
	}

	public List<E> getCurrentSelection() {
		return currentSelection;
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// Adds resize and maximize to whatever style the dialog asks for.
		super.setShellStyle(newShellStyle | SWT.RESIZE | SWT.MAX);
	}

	/**
	 * Creates the filter field, the progress area and the selection table.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite filterComp = new Composite(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, GridData.CENTER, true,	false);
		
		filterComp.setLayoutData(layoutData);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		layout.numColumns = 2;
		filterComp.setLayout(layout);

		layoutData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		Label filterLabel = new Label(filterComp, SWT.NONE);
		filterLabel.setText("Filter:");
		filterLabel.setLayoutData(layoutData);

		layoutData = new GridData(SWT.FILL, GridData.CENTER, true, false);
		suchBegriff = new Text(filterComp, SWT.BORDER);
		suchBegriff.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				// Return in the filter field runs the filter. doit = false stops the key from
				// traversing to the dialog's buttons.
				if (SWT.TRAVERSE_RETURN == event.detail) {
					event.doit = false;
					filter();
				}
			}
		});

		suchBegriff.setLayoutData(layoutData);

		progressComp = new Composite(composite, SWT.NONE);
		layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		progressComp.setLayoutData(layoutData);
		progressComp.setLayout(new GridLayout(3, false));
		// The progress row takes no layout space until beginTask clears exclude.
		layoutData.exclude = true;

		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.heightHint = 500;
		layoutData.widthHint = 600;

		if (data == null) {
			data = new TableData();
		}

		data.waitTillReady(5000);

		// multiSelection decides between SWT.MULTI and SWT.SINGLE for the table.
		if (multiSelection) {
			table = new SimpleTable(composite, SWT.BORDER | SWT.MULTI	| SWT.FULL_SELECTION, argumentColumn, titles, data, tableDecorator);
		} else {
			table = new SimpleTable(composite, SWT.BORDER | SWT.SINGLE	| SWT.FULL_SELECTION, argumentColumn, titles, data, tableDecorator);
		}

		table.setLayoutData(layoutData);
		// A double-click or Return in the table takes the selection and closes the dialog.
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent event) {
				currentSelection = table.getSelection();
				close();
			}
		});

		table.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent event) {

			}

			public void keyPressed(KeyEvent event) {
				// A letter or digit typed in the table moves focus to the filter field and inserts
				// the character there. The filter itself runs only on Return.
				if ((event.character >= 'a' && event.character <= 'z')	|| (event.character >= 'A' && event.character <= 'Z')	|| (event.character >= '0' && event.character <= '9')) {
					suchBegriff.setFocus();
					suchBegriff.insert("" + event.character);
				}
			}
		});

		table.setFocus();

		if ((data != null) && (data.size() > 0)) {
			String key = Arrays.asList(titles).toString();
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			
			// getInt gives 0 for a key that was never stored, and SWT.NONE is 0, so a dialog with
			// no saved sort stays unsorted.
			if (store.getInt("SelectionDialogSortierungRichtung" + key) != SWT.NONE) {
				table.sort(store.getInt("SelectionDialogSortierungSpalte" + key), store.getInt("SelectionDialogSortierungRichtung" + key));
			}
			
			// With no preselection, the first row's argument value is selected. This is an
			// unchecked cast to E.
			if ((currentSelection == null) || (currentSelection.size() == 0)) {
				currentSelection = new ArrayList<E>();
				currentSelection.add((E) data.getObject(0, argumentColumn));
			}
			
			table.setSelection(currentSelection);
		}

		return composite;
	}

	/**
	 * May be called before the table exists; the decorator is then passed in when the table is
	 * created.
	 */
	public void setTableDecorator(ITableDecorator tableDecorator) {
		this.tableDecorator = tableDecorator;
		if ((table != null) && !table.isDisposed()) {
			table.setTableDecorator(tableDecorator);
		}
	}

	protected void filter() {
		currentSelection = table.getSelection();
		if (!suchBegriff.getText().trim().equals("")) {
			// Splits on commas and the whitespace around them, so "foo , bar" gives the terms
			// "foo" and "bar". Blank text passes null, which clears the filter.
			data.setFilterList(Arrays.asList(suchBegriff.getText().split("\\s*\\,\\s*")));
		} else {
			data.setFilterList(null);
		}
		table.setTableData(data);
		// Restores the earlier selection and reads it back, so rows the filter removed fall out of
		// it. If nothing is left and rows remain, the first row is selected.
		table.setSelection(currentSelection);
		currentSelection = table.getSelection();
		if ((currentSelection.size() == 0) && (data.size() > 0)) {
			currentSelection = new ArrayList<E>();
			currentSelection.add((E) data.getObject(0, argumentColumn));
			table.setSelection(currentSelection);
		}
		table.setFocus();
	}

	/**
	 * Widgets from an earlier task are disposed first, so repeated calls do not stack extra rows.
	 * UNKNOWN gives an indeterminate bar. abbruch is reset for the new task at once, so the task's
	 * job does not see an earlier cancel.
	 */
	public void beginTask(final String name, final int amount) {
		// Reset before the runnable is posted, so a job that starts right after beginTask does not
		// see the cancel from an earlier task.
		abbruch = false;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (progressBar != null) {
					progressBar.dispose();
				}
				if (progressBarButton != null) {
					progressBarButton.dispose();
				}
				if (progressBarLabel != null) {
					progressBarLabel.dispose();
				}
				progressComp.setVisible(true);
				// This posts another runnable, which runs after this one, so the label created
				// below already exists when it runs.
				setTaskName(name);
				progressBarLabel = new Label(progressComp, SWT.NONE);
				progressBarLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
				if (amount == IProgressMonitor.UNKNOWN) {
					progressBar = new ProgressBar(progressComp, SWT.SMOOTH	| SWT.HORIZONTAL | SWT.INDETERMINATE);
				} else {
					progressBar = new ProgressBar(progressComp, SWT.SMOOTH | SWT.HORIZONTAL);
					progressBar.setMaximum(amount);
				}

				// Created here but applied only after the first layout pass below.
				GridData data = new GridData(SWT.FILL, GridData.CENTER, true, false);
				progressBarButton = new Button(progressComp, SWT.PUSH);
				progressBarButton.setText("Suche abbrechen");
				progressBarButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
				progressComp.pack();
				progressBarButton.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						setCanceled(true);
					}
					
					public void widgetDefaultSelected(SelectionEvent event) {
					}
				});
				((GridData) progressComp.getLayoutData()).exclude = false;
				progressComp.getParent().layout(true, true);
				progressBar.setLayoutData(data);
				progressComp.getParent().layout(true, true);
				progressBarButton.setEnabled(true);
			}
		});
	}

	public void done() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				progressBarButton.dispose();
				progressBarLabel.dispose();
				progressBar.dispose();
				((GridData) progressComp.getLayoutData()).exclude = true;
				progressComp.setVisible(false);
				// readAndDispatch handles pending UI events right away, so the hidden row is
				// redrawn before the runnable ends.
				progressComp.getParent().layout(true);
				getParentShell().getDisplay().readAndDispatch();
				if (!progressBarButton.isDisposed()) {
					progressBarButton.setEnabled(false);
				}
				// The label is already disposed at this point, so the isDisposed check in
				// setTaskName turns this call into a no-op.
				setTaskName("");
			}
		});
	}

	/**
	 * Fractional work is ignored; only worked moves the bar.
	 */
	public void internalWorked(double work) {
	}

	public boolean isCanceled() {
		return abbruch;
	}

	/**
	 * Cancelling also runs done, so the progress row disappears as soon as the button is pressed,
	 * while the job learns of the cancel only when it polls isCanceled.
	 */
	public void setCanceled(boolean canceled) {
		this.abbruch = canceled;
		if (canceled) {
			done();
		}
	}

	/**
	 * Runs later on the UI thread and does nothing once the label has been disposed.
	 */
	public void setTaskName(final String name) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!progressBarLabel.isDisposed()) {
					progressBarLabel.setText(name);
					progressBarLabel.getParent().layout(true);
				}
			}
		});
	}

	/**
	 * Subtask names are not shown.
	 */
	public void subTask(String name) {
	}

	/**
	 * Adds amount to the bar's current position; beginTask set the maximum. The isDisposed check
	 * skips updates posted after done.
	 */
	public void worked(final int amount) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!progressBar.isDisposed()) {
					progressBar.setSelection(progressBar.getSelection() + amount);
				}
			}
		});
	}
}
