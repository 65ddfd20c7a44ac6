/*
 * Wraps a virtual SWT Table whose rows are filled on demand from a TableData model through an
 * ITableDecorator each time the table raises SetData. Header clicks and sort() reorder the model
 * itself. The selected rows' key-column values are captured before the sort and selected again
 * afterwards, because row indexes change. Column widths come either from a semicolon-separated
 * width list or from asynchronous packing, and the last visible column is then stretched to fill
 * the table. Cells with 255 or more characters are measured and painted by custom listeners with
 * line breaks flattened, and hovering a cell whose text is cut off opens a tip showing the full
 * text.
 */
package petter.eclipse.documentspy;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SimpleTable extends Composite {
	
	protected int style;
	protected Table table;
	/**
	 * Index of the column whose values identify a row; selection is saved as these values and
	 * looked up again with indexOf after sorting or reloading.
	 */
	protected int internalKeySpalte;
	/**
	 * One entry per column, so its length is the column count used everywhere; a title equal to
	 * "#HIDE" makes that column zero-width and not resizable.
	 */
	protected String[] internalSpaltenTitel;
	protected TableData internalTableData;
	private ITableDecorator tableDecorator;
	/**
	 * Key-column values of the selected rows, not row indexes, so the selection survives
	 * reordering; null means nothing is reselected.
	 */
	private List<Object> currentSelection;
	/**
	 * Used as a set: adding the same listener twice keeps one entry, and HashMap gives no fixed
	 * notification order.
	 */
	private HashMap<SelectionListener,SelectionListener> selectionListener;
	/**
	 * Sort state is stored by sort() even when there is no data, so setTableData can apply it to a
	 * model set later.
	 */
	private volatile boolean sorted;
	private volatile int sortedColumn;
	private volatile int sortDirection;
	/**
	 * Once true, updateColumsSize does nothing until optimizeColumnSize clears it.
	 */
	private volatile boolean isSized;
	/**
	 * Set by updateTable when rows exist and cleared by the next paint, which then schedules the
	 * last-column stretch once.
	 */
	private volatile boolean lastColumnResize;
	/**
	 * Semicolon-separated widths, such as "120;0;80"; also filled on dispose so
	 * getColumnSizeConfig still answers after the table is gone.
	 */
	private String columnSizeConfig;
	
	public SimpleTable(Composite parent, int style, int keySpalte, String[] spaltenTitel, TableData tableData) {
		this(parent, style, keySpalte, spaltenTitel, tableData, new TableDecorator());
	}
	
	public SimpleTable(Composite parent, int style, int keySpalte, String[] spaltenTitel, TableData tableData, ITableDecorator tableDecorator) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		
		this.selectionListener = new HashMap<SelectionListener,SelectionListener>();
		
		this.style = style;
		this.internalKeySpalte = keySpalte;
		this.internalSpaltenTitel = spaltenTitel;
		this.internalTableData = tableData;
		
		// VIRTUAL is always added, so items are created empty and filled by the SetData listener
		// only when they are shown.
		table = new Table(this, SWT.VIRTUAL | style);
		table.setToolTipText("");
		
		// Only cells of 255 or more characters get a custom size. With a 400x15 text extent and a
		// 16px image, the width is 400+6+16+3 = 425 and the height at least 18.
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				final TableItem item = (TableItem) event.item;

				  String text = item.getText(event.index);

				  // This threshold must match the EraseItem and PaintItem listeners; otherwise a
				  // cell would be measured one way and drawn another.
				  if((text != null) && (text.length() >= 255) ){
					  text = text.replaceAll("\\n"," ");
					  text = text.replaceAll("\\r"," ");
					  
					  event.gc.setFont(item.getFont());
					  event.gc.setForeground(item.getForeground());
	
					  Point size = event.gc.textExtent(text);
					  event.width = size.x + 6;
					  
					  if(item.getImage(event.index) != null){
						  event.width += item.getImage(event.index).getBounds().width + 3;
					  }
					  event.height = Math.max(event.height, size.y + 3);
				  }
			}
		  });

		table.addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event event) {
				final TableItem item = (TableItem) event.item;

				String text = item.getText(event.index);

				if ((text != null) && (text.length() >= 255)) {
					// Clearing the FOREGROUND bit stops the native text drawing for long cells,
					// which the PaintItem listener below draws itself.
					event.detail &= ~SWT.FOREGROUND;
					return;
				}
			}
		});

		table.addListener(SWT.PaintItem, new Listener() {
			public void handleEvent(Event event) {
				final TableItem item = (TableItem) event.item;

				String text = item.getText(event.index);

				if ((text != null) && (text.length() >= 255)) {
					text = text.replaceAll("\\n", " ");
					text = text.replaceAll("\\r", " ");

					event.gc.setFont(item.getFont());
					event.gc.setForeground(item.getForeground());

					int yOffset = 0;

					// The image and the text both start 3 pixels into the cell, matching the
					// padding added in MeasureItem; the text is drawn without filling its
					// background.
					int xOffset = event.x + 3;

					if (item.getImage(event.index) != null) {
						event.gc.drawImage(item.getImage(event.index), event.x + 3,
								event.y + yOffset);
						xOffset += item.getImage(event.index).getBounds().width + 3;
					}

					event.gc.drawText(text, xOffset, event.y + yOffset, true);
				}
			}
		});
		
		Listener tableListener = new Listener() {
			// The tip shell and its label live in this listener instance, so they persist between
			// events until closed.
			Shell tip = null;
			Label label = null;
			final Display display;
			{ display = table.getShell().getDisplay();}
			
			public void handleEvent(Event event) {
				switch (event.type) {
                // Any of these events closes an open tip; the cases fall through on purpose into
                // one block.
                case SWT.Dispose:
                case SWT.KeyDown:
                case SWT.MouseMove: {
                    if (tip == null) break;
                    tip.dispose();
                    tip = null;
                    label = null;
                    break;
                }
                case SWT.MouseHover: {
                    Point pt = new Point(event.x, event.y);
                    TableItem item = table.getItem(pt);
                    // Stays 0 when no column bounds contain the point, so the first column is
                    // used.
                    int index = 0;
                    if (item != null) {
                    	
                    	// find column
                    	for (int i = 0; i < table.getColumnCount(); i++) {
							Rectangle rect = item.getBounds(i);
							if (rect.contains(pt)) {
								index = i;
								break;
							}
						}
                    	
                    	String text = item.getText(index);
                    	text = text.replaceAll("\\n"," ");
  					  	text = text.replaceAll("\\r"," ");
  					  
  					  	// A temporary GC measures the flattened text in the cell's font, and it is
  					  	// disposed right after measuring.
  					  	GC gc = new GC( table.getShell());
						gc.setFont(item.getFont(index));
						gc.setForeground(item.getForeground(index));
						
  					  	Point size = gc.textExtent(text);
  					  	gc.dispose();
                    	
                    	// The tip appears only when the text would not fit. For example, an extent
                    	// of 120 in a 100px text area gives 126 >= 100, so a tip is shown.
                    	if( size.x+6 < item.getTextBounds( index ).width ){
                    		return; // text fits, no tip needed
                    	}
                    	
                    	// update tip
                    	if (tip != null && !tip.isDisposed()) tip.dispose();
	                    tip = new Shell(table.getShell(), SWT.ON_TOP | SWT.TOOL);
	                    tip.setLayout(new FillLayout());
	                    label = new Label(tip, SWT.WRAP);
	                    label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	                    label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	                    // The row is stored on the label so the double-click handler can find it
	                    // after the hover event is gone.
	                    label.setData("_TABLEITEM", item);
	          
	                    // Double-clicking the tip selects its row and fires DefaultSelection on
	                    // the table, which reaches the registered listeners through
	                    // onDefaultSelection. It then closes the tip and returns focus to the
	                    // table.
	                    Listener labelListener = new Listener() {
	                        private boolean doubleClick;
							public void handleEvent(Event event) {
		                         Label label = (Label)event.widget;
		                         Shell shell = label.getShell();
		                         
		                         if( event.type == SWT.MouseDoubleClick) {
		                        	doubleClick=true;
		                        	Event e = new Event();
		    	                    e.item = (TableItem) label.getData("_TABLEITEM");
		    	                    table.setSelection((TableItem) e.item);
		    	                    table.notifyListeners(SWT.DefaultSelection, e);
		                            shell.dispose();
		                            table.setFocus();
		                         }
		                     }};
	                     label.addListener(SWT.MouseDoubleClick, labelListener );

	                    Rectangle rect = item.getBounds( index );
	                    
	                    // The cell's top-left corner in display coordinates, where the tip is
	                    // placed.
	                    Point pt2 = table.toDisplay( rect.x  , rect.y);
	                    	                    
	                    label.setText( item.getText( index ) );
	                    
	                    Point labelSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
	                    // If the label is wider than the primary monitor's client area to the
	                    // right of the cell, it is measured again with a width limit so it wraps.
	                    // For example, 1920 wide with x 1500 gives a limit of 405.
	                    if( labelSize.x >= display.getPrimaryMonitor().getClientArea().width - pt2.x ){
	                    	labelSize = label.computeSize(display.getPrimaryMonitor().getClientArea().width - pt2.x - 15, SWT.DEFAULT);
	                    }
	                    
	                    // make sure that the beginning of the text is always visible
	                    if( pt2.x < 0 ) {
	                    	// Clamped to x 0 so the start of the text is on screen; the width gets
	                    	// 10 extra pixels in both branches.
	                    	tip.setBounds(0, pt2.y, labelSize.x + 10, labelSize.y);
	                    }
	                    else {
	                    	tip.setBounds(pt2.x, pt2.y, labelSize.x + 10, labelSize.y );
	                    }
	                    tip.setVisible(true);
                    }
                    break;
                }
            }
			}
		};
		table.addListener (SWT.Dispose, tableListener);
		table.addListener (SWT.KeyDown, tableListener);
		table.addListener (SWT.MouseMove, tableListener);
		table.addListener (SWT.MouseHover, tableListener);
		          
		// Registered before the composite's Dispose listener that disposes the table, so the
		// widths are read while the columns still exist.
		addDisposeListener(new DisposeListener() { 
		      public void widgetDisposed(DisposeEvent event) {
		    	  columnSizeConfig = getColumnSizeConfig();
		      }
		    });

		table.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent paintEvent) {
				// Passing true marks the columns as sized on the first paint that qualifies, so
				// later paints skip resizing.
				updateColumsSize(true);

				if (lastColumnResize && internalTableData != null && internalTableData.size() > 0) {

					 lastColumnResize = false;
					
					// Runs after the paint, when the column widths and scroll bar visibility are
					// settled, unless the table was disposed by then.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (table.isDisposed()) return;
							// Adds up the widths of visible columns before the last one. If the
							// last column does not exactly fill the rest, it is packed, then set
							// to the remainder. For example, 800 - 500 - 17 (scroll bar) - 2*1
							// (border) = 281.
							int sumColumnWidth = 0;
							for (int i = 0; i < internalSpaltenTitel.length; i++) {
								if (!internalSpaltenTitel[i].equals("#HIDE")) {
									if (i + 1 == internalSpaltenTitel.length) {
										if (sumColumnWidth
												+ table.getColumn(i).getWidth() != table.getSize().x
												- (table.getVerticalBar().isVisible() ? table.getVerticalBar().getSize().x
														: 0)) {
											table.getColumn(i).pack();

											// check again after packing and fill the remaining width
											if (sumColumnWidth
													+ table.getColumn(i).getWidth() != table.getSize().x
													- (table.getVerticalBar().isVisible() ? table.getVerticalBar().getSize().x
															: 0)) {
												table.getColumn(i)
														.setWidth(
																table.getSize().x
																		- sumColumnWidth
																		- (table.getVerticalBar().isVisible() ? table
																				.getVerticalBar().getSize().x
																				: 0) - 2
																		* table.getBorderWidth());
											}
										}
									}
									sumColumnWidth = sumColumnWidth + table.getColumn(i).getWidth();
								}
							}
						}
					});
				}
			}
		});

		// A null decorator is replaced with the default one; the column loop below already relies
		// on this.tableDecorator.
		if(tableDecorator == null){
			this.tableDecorator = new TableDecorator();
		} else {
			this.tableDecorator = tableDecorator;
		}
		table.addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				fillTableItem(item);
			}
		});
		
		// The composite takes the table's colors and font; the overridden setters also push them
		// back to the table.
		setBackground(table.getBackground());
		setForeground(table.getForeground());
		setFont(table.getFont());
		
		table.addListener(SWT.MouseDown,new Listener() {
			public void handleEvent(Event e) {
				onMouseDown(e);
			}
		});
		
		table.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event e) {
				onSelection(e);
			}
		});
		
		table.addListener(SWT.DefaultSelection,new Listener() {
			public void handleEvent(Event e) {
				onDefaultSelection(e);
			}
		});
		
		addListener(SWT.Dispose,new Listener() {
			public void handleEvent(Event e) {
				onDispose();
			}
		});
		
		addListener(SWT.Resize,new Listener() {
			public void handleEvent(Event e) {
				onResize();
			}
		});
		
		addListener(SWT.FocusIn,new Listener() {
			public void handleEvent(Event e) {
				onFocusIn();
			}
		});
		
		for (int i = 0; i < spaltenTitel.length; i++) {
			final int columnIndex = i;
			// The decorator decides each column's alignment style, which cannot be changed after
			// the column is created.
			int columnStyle = this.tableDecorator.getColumnAlignment(columnIndex); 
			final TableColumn column = new TableColumn(table, columnStyle);
			column.setText(spaltenTitel[i]);

			column.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					// Without data there is nothing to sort. Clicking the current sort column flips
					// the direction. Clicking any other column sorts it ascending.
					if (internalTableData == null) return;
					if (table.getSortColumn() == table.getColumn(columnIndex)){
						if (table.getSortDirection() == SWT.UP){
							table.setSortDirection(SWT.DOWN);
							// The selection is captured and the model sorted under the model's
							// monitor. updateSelection must run first, because the selected
							// indexes refer to the old order.
							synchronized(internalTableData){
								updateSelection();
								getTableData().sort(columnIndex, SWT.DOWN);
								sortedColumn = columnIndex;
								sortDirection = SWT.DOWN;
								sorted = true;
							}
						} else {
							table.setSortDirection(SWT.UP);
							synchronized(internalTableData){
								updateSelection();
								getTableData().sort(columnIndex, SWT.UP);
								sortedColumn = columnIndex;
								sortDirection = SWT.UP;
								sorted = true;
							}
						}
					} else {
						table.setSortDirection(SWT.UP);
						table.setSortColumn(table.getColumn(columnIndex));
						synchronized(internalTableData){
							updateSelection();
							getTableData().sort(columnIndex, SWT.UP);
							sortedColumn = columnIndex;
							sortDirection = SWT.UP;
							sorted = true;
						}
					}
					// Resetting the item count makes the virtual table fetch every row again in
					// the new order; the saved key values are then selected again.
					updateTable();
					setSelection();
				}
			});
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				// Stops Enter from being used for traversal, so the key stays with the table.
				if (SWT.TRAVERSE_RETURN == event.detail)
					event.doit = false;
			}
		});

		// Creates the initial rows and starts column sizing.
		updateTable();
	}
	
	public TableData getTableData(){
		return internalTableData;
	}
	
	/**
	 * @param mode
	 * @see org.eclipse.swt.widgets.Composite#setBackgroundMode(int)
	 */
	public void setBackgroundMode(int mode) {
		super.setBackgroundMode(mode);
		table.setBackgroundMode(mode);
	}

	/**
	 * @param color
	 * @see org.eclipse.swt.widgets.Control#setBackground(org.eclipse.swt.graphics.Color)
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		table.setBackground(color);
	}

	/**
	 * @param font
	 * @see org.eclipse.swt.widgets.Control#setFont(org.eclipse.swt.graphics.Font)
	 */
	public void setFont(Font font) {
		super.setFont(font);
		table.setFont(font);
	}

	
	/**
	 * @param color
	 * @see org.eclipse.swt.widgets.Control#setForeground(org.eclipse.swt.graphics.Color)
	 */
	public void setForeground(Color color) {
		super.setForeground(color);
		table.setForeground(color);
	}

	public void select( int row ) {
		table.select( row );
	}
	
	protected void onSelection(Event e) {
		// The listeners are copied into an array first, so a listener may add or remove listeners
		// during the callback without breaking the loop.
		SelectionListener [] listeners = selectionListener.values().toArray(new SelectionListener[0]);
		for (SelectionListener listener : listeners) {
			listener.widgetSelected(new SelectionEvent(e));
		}
	}
	
	protected void onDefaultSelection(Event e) {
		SelectionListener [] listeners = selectionListener.values().toArray(new SelectionListener[0]);
		for (SelectionListener listener : listeners) {
			listener.widgetDefaultSelected(new SelectionEvent(e));
		}
	}
	
	protected void onMouseDown(Event e){
		// do nothing
	}

	void onFocusIn(){
		if (!table.isDisposed()) {
			table.setFocus();
		}
	}
	
	public void addKeyListener(KeyListener listener){
		table.addKeyListener(listener);
	}
	
	/**
	 * Sizes the table to the composite's whole client area.
	 */
	protected void onResize() {
		Rectangle rect = getClientArea();
		table.setBounds(0, 0, rect.width, rect.height);		
	}

	protected void onDispose() {
		table.dispose();
	}
	
	/**
	 * @param wHint
	 * @param hHint
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int)
	 */
	public Point computeSize(int wHint, int hHint) {
		Point size = table.computeSize(wHint, hHint, true);
		// Adds the vertical scroll bar width so a preferred size does not cut off the last column.
		size.x += table.getVerticalBar().getSize().x;
		return size;
	}

	
	/**
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @see org.eclipse.swt.widgets.Scrollable#computeTrim(int, int, int, int)
	 */
	public Rectangle computeTrim(int x, int y, int width, int height) {
		return table.computeTrim(x, y, width, height);
	}

	
	public void addSelectionListener(SelectionListener listener){
		// Map key and value are the same object; see the field comment about duplicates.
		selectionListener.put(listener,listener);
	}
	
	public void removeSelectionListener(SelectionListener listener){
		selectionListener.remove(listener);
	}
	
	private void setSelection(){
		// All rows are deselected first; key values no longer found in the model (index -1) are
		// skipped, and each key selects only the row indexOf returns.
		table.deselectAll();
		
		if ( currentSelection == null)
			return;
		
		for (int i = 0; i < currentSelection.size(); i++) {
			int index = internalTableData.indexOf(internalKeySpalte,currentSelection.get(i));
			if(index != -1){
				table.select(index);
			}
		}
	}
	
	private void updateSelection(){
		
		// Rebuilds the saved selection from the table's current indexes, so it must run while
		// those indexes still match the model's order.
		currentSelection = new ArrayList<Object>();
		
		int[] selectionIndices = table.getSelectionIndices();
		for (int selectionIndex : selectionIndices) {
			currentSelection.add(internalTableData.getObject(selectionIndex,internalKeySpalte));
		}
		
	}
	
	private void updateTable(){
		// Setting the count to 0 and removing all items drops every cached row. The new count
		// makes SetData fill rows again from the current model and decorator.
		table.setItemCount(0);
		table.removeAll();
		if (internalTableData != null){
			table.setItemCount(internalTableData.size());
			lastColumnResize = true;
		}
		// Passing false leaves isSized unchanged unless a matching width list is applied.
		updateColumsSize(false);
	}

	public void setSelection(List currentSelection) {
		// Stores the caller's list itself; null only clears the selection.
		this.currentSelection = currentSelection;
		setSelection();
	}
	
	public List getSelection(){
		// Reads the table's selection fresh on each call before returning the key values.
		updateSelection();
		return currentSelection;
	}
	
	public void setTableDecorator(ITableDecorator tableDecorator) {
		this.tableDecorator=tableDecorator;
		// Rows are rebuilt so the new decorator formats every cell.
		updateTable();
	}

	public void setTableData(TableData data) {
		internalTableData = data;
		// A sort set earlier is applied to the new model without capturing a selection, since the
		// old indexes do not belong to the new data; row 0 is then selected.
		if(isSorted()){
			sort(getSortColumn(),getSortDirection(),false);
		} else {
			updateTable();
		}
		select(0);
	}

	public int[] getSelectionIndices() {
		return table.getSelectionIndices();
	}
	
	private void fillTableItem(TableItem item){
		
		// The virtual table passes the item, not its row, so the row index is looked up here.
		int tableIndex = table.indexOf(item);
		// GTK asks for items that setItemCount(0) is removing; those have no row to fill.
		if (tableIndex == -1) return;
		
		// The row is fetched again for each column. A null color or font from the decorator leaves
		// that cell's current setting unchanged.
		for (int column = 0; column < internalSpaltenTitel.length; column++) {
			List<Object> row = internalTableData.getRow(tableIndex);
			try {
				item.setText(column, this.tableDecorator.getText(column,row));
				item.setImage(column, this.tableDecorator.getImage(column,row));

				Color backgroundColor = this.tableDecorator.getBackgroundColor(column,row);
				if(backgroundColor != null){
					item.setBackground(column, backgroundColor);
				}
				Color forgroundColor = this.tableDecorator.getForegroundColor(column,row);
				if(forgroundColor != null){
					item.setForeground(column, forgroundColor);
				}
				Font font = this.tableDecorator.getFont(column,row);
				if (font != null) {
					item.setFont(column, font);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

	}

	public int getSortColumn() {
		return this.sortedColumn;
	}

	public int getSortDirection() {
		return this.sortDirection;
	}
	
	public void sort( int sortedColumn, int sortDirection ) {
		sort( sortedColumn, sortDirection, true);
	}

	private void sort( int sortedColumn, int sortDirection, boolean selection ) {
		// State is stored before the null check, so a later setTableData uses it.
		this.sortedColumn = sortedColumn;
		this.sortDirection = sortDirection;
		this.sorted = true;

		if (getTableData() == null)
			return;
		
		synchronized(internalTableData){
			// Update current selection
			if(selection){
				updateSelection();
			}
		
			// sort
			getTableData().sort(sortedColumn,sortDirection);
	
			// Sets the header arrow to match the model's order.
			table.setSortColumn(table.getColumn(sortedColumn));
			table.setSortDirection(sortDirection);
		}
		
		updateTable();

		// Selection is restored only when it was captured before the sort.
		if(selection){
			setSelection();
		}
	}

	public boolean isSorted() {
		return sorted;
	}
	
	public boolean setFocus (){
		return table.setFocus();
	}
	
	public ITableDecorator getTableDecorator() {
		return tableDecorator;
	}
	
	public int getKeySpalte() {
		return internalKeySpalte;
	}
	
	public String[] getSpaltenTitel() {
		return internalSpaltenTitel;
	}

	public Menu getMenu() {
		return table.getMenu();
	}

	public void setMenu(Menu menu) {
		table.setMenu(menu);
	}
	
	public void setSelectionIndices(int[] selection) {
		table.setSelection(selection);
	}
	
	public String getColumnSizeConfig(){
		// Returns null while there are no rows, even if widths were set, and also when every
		// column width is 0.
		if(internalTableData == null || internalTableData.size() == 0 ){
			return null;
		}
				
		StringBuilder result = new StringBuilder();
		boolean needDelim = false;
		
		boolean nullFlag = true;
		// After disposal the widths captured by the dispose listener are returned instead of
		// reading the columns.
		if( table.isDisposed()) {
			return columnSizeConfig;
		}
    for (TableColumn col : table.getColumns()) {
		if(needDelim){
			result.append(";");
		} else {
			needDelim = true;
		}
		result.append(col.getWidth());
		if(col.getWidth() > 0 ){
			nullFlag = false;
		}
	}
    
	if(nullFlag){
		return null;
	} else {
		return result.toString();
	}
	}
	
	public void setColumnSizeConfig(String columnSizeConfig){
		this.columnSizeConfig = columnSizeConfig;		
		// The list is applied only while isSized is false; a list set later takes effect after
		// optimizeColumnSize.
		updateColumsSize(false);
	}
	
	public int getColumnCount(){
		if (table != null) {
			return table.getColumnCount();
		} else {
			return 0;
		}
	}
	
	private void updateColumsSize(boolean repaint){
		// Runs only while not yet sized, and only when rows exist or a width list has exactly one
		// entry per column.
		if(         (!isSized && internalTableData != null && internalTableData.size() > 0)
		  || (!isSized && columnSizeConfig != null && columnSizeConfig.split("\\;").length == internalSpaltenTitel.length) ) {

			  // From a paint, sizing counts as done even before the async packing below runs.
			  if (repaint) isSized = true;
			
			  if (columnSizeConfig != null) {

					final List<String> cols = Arrays.asList(columnSizeConfig.split("\\;"));
					  // For example, "100;200" with two titles gives widths 100 and 200. A list
					  // with a different count is not applied, and while it stays set the packing
					  // below also returns early.
					  if (cols.size() == internalSpaltenTitel.length) {
	
						  isSized = true;
						  // syncExec runs the widths at once when called on the UI thread. A
						  // non-numeric entry throws NumberFormatException from parseInt.
						  Display.getDefault().syncExec(new Runnable(){
							  public void run() {
								  for (int i = 0; i < internalSpaltenTitel.length; i++) {
									  if( !table.isDisposed() ) {
										  table.getColumn(i).setWidth(Integer.parseInt(cols.get(i)));
	
										  if (internalSpaltenTitel[i].equals("#HIDE")) {
											  table.getColumn(i).setWidth(0);
											  table.getColumn(i).setResizable(false);
										  }
									  }
								  }
							  }
						  });
						  return;
					  }
				}
			  
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Skipped if a configuration was set before this ran, so saved widths are
						// not overwritten by packing, or if the table was disposed meanwhile.
						if(columnSizeConfig != null || table.isDisposed()){
							return;
						}
						
						// Redraw is switched off while the columns are packed, so the table
						// repaints once at the end.
						table.setRedraw(false);
						
						for (int i = 0; i < internalSpaltenTitel.length; i++) {
							if( !table.isDisposed() ) {
								table.getColumn(i).pack();
	
								// Packed widths are capped at 500 pixels so a long cell cannot
								// make a column very wide.
								if (table.getColumn(i).getWidth() > 500) {
									table.getColumn(i).setWidth(500);
								}
	
								if (internalSpaltenTitel[i].equals("#HIDE")) {
									table.getColumn(i).setWidth(0);
									table.getColumn(i).setResizable(false);
								}
							}
						}
	
						table.setRedraw(true);
					}
				});
		}
	}
	
	public void optimizeColumnSize(){
		// Clearing both the flag and the width list lets the next call pack the columns from their
		// contents.
		isSized = false;
		setColumnSizeConfig( null );
		updateColumsSize(false);
	}
	
	/**
	 * Inserts line breaks so each line holds about maxLength characters, breaking only where the
	 * line BreakIterator allows.
	 */
	static String breakText(String text, int maxLength) {
		StringBuilder result = new StringBuilder(text.length() + 10);

		BreakIterator boundary = BreakIterator.getLineInstance();
		boundary.setText(text);
		int start = boundary.first();
		int end = boundary.next();
		int count = 0;
		while (end != BreakIterator.DONE) {
			String word = text.substring(start, end);
			// count is the number of characters since the last break. A segment with a newline
			// after its first character restarts the count at the characters that follow it.
			count+=word.length();
			
			if( word.indexOf( "\n" ) > 0 ){
				count = word.length() - word.indexOf( "\n" );
			}
			
			// For example, with maxLength 10, "hello world again" becomes "hello \nworld \nagain".
			// Adding "world " gives count 12, and adding "again" gives 11.
			if( count >= maxLength ){
				result.append( "\n" );
				count = word.length();
			}
			result.append(word);
			start = end;
			end = boundary.next();
		}

		return result.toString();
	}

}
