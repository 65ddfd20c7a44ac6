/*
 * Holds table cells as a list of rows, each a list of objects, which setObject and setRow grow on
 * demand and pad with null or empty rows. Setting a filter builds a separate list of the matching
 * row objects. getRow, getObject, size, indexOf, getRows and sort read that list while a filter is
 * set, but setObject, setRow and deleteRow always change the full list. The filtered view
 * therefore reflects new rows only after a filter is set again. sort orders mixed values through
 * strings, folds umlauts and compares digit-only strings as numbers, and can keep a sum row last.
 */
package petter.eclipse.documentspy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;

public class TableData
{
	/**
	 * Free-form label stored for callers; every constructor leaves it null.
	 */
	private String tableDataType;
	public static final int DOWN = SWT.DOWN;
	public static final int UP = SWT.UP;
	/**
	 * When true, the last row of the full list is a sum row that sort keeps at the end.
	 */
	private boolean summenZeile;

	/**
	 * Non-null means reads go to zeilenGefiltert instead of zeilen.
	 */
	private ITableDataAdvancedFilter filter;
	private int sortedColumn;
	private int sortDirection;
	private List<List<Object>> zeilen = new ArrayList<List<Object>>();
	/**
	 * Holds the same row objects as zeilen, so cell edits inside a kept row are visible in both
	 * lists.
	 */
	private List<List<Object>> zeilenGefiltert;
	/**
	 * Every constructor sets this true; only setReady(false) makes waitTillReady wait.
	 */
	private boolean ready;

	public TableData()
	{
		ready = true;
		tableDataType = null;
	}

	public TableData(String spalte1, String spalte2)
	{
		// Each comma token becomes one row. spalte2 needs at least as many tokens as spalte1, or
		// get throws. Example: "a,b" and "1,2" give rows [a, 1] and [b, 2].
		List<String> sp1 = Arrays.asList(spalte1.split(","));
		List<String> sp2 = Arrays.asList(spalte2.split(","));
		for (int i = 0; i < sp1.size(); i++)
		{
			setObject(i, 0, sp1.get(i));
			setObject(i, 1, sp2.get(i));
		}
		setReady(true);
		tableDataType = null;
	}

	public TableData(String spalte1, String spalte2, String spalte3)
	{
		List<String> sp1 = Arrays.asList(spalte1.split(","));
		List<String> sp2 = Arrays.asList(spalte2.split(","));
		List<String> sp3 = Arrays.asList(spalte3.split(","));
		for (int i = 0; i < sp1.size(); i++)
		{
			setObject(i, 0, sp1.get(i));
			setObject(i, 1, sp2.get(i));
			setObject(i, 2, sp3.get(i));
		}
		setReady(true);
		tableDataType = null;
	}

	/**
	 * spalte2 must be at least as long as spalte1; its extra elements are ignored.
	 */
	public TableData(List spalte1, List spalte2)
	{
		for (int i = 0; i < spalte1.size(); i++)
		{
			setObject(i, 0, spalte1.get(i));
			setObject(i, 1, spalte2.get(i));
		}
		setReady(true);
		tableDataType = null;
	}

	public TableData(TableData tableData)
	{
		// Copies each row list shallowly. Rows are read through getRow, so a filtered source
		// yields only its visible rows.
		for (int i = 0; i < tableData.size(); i++)
		{
			setRow(i, new ArrayList<Object>(tableData.getRow(i)));
		}
		setReady(true);
		tableDataType = null;
	}

	/**
	 * One row per key, in the map's iteration order: key in column 0, value in column 1.
	 */
	public TableData(Map<? extends Object, ? extends Object> map)
	{
		this();

		int row = 0;
		for (Object o : map.keySet())
		{
			setObject(row, 0, o);
			setObject(row, 1, map.get(o));
			row++;
		}
	}

	public List<Object> getRow(int index)
	{
		if (filter == null)
		{
			return zeilen.get(index);
		}
		else
		{
			return zeilenGefiltert.get(index);
		}
	}

	/**
	 * Out-of-range positions return null instead of throwing, so short rows read as null past
	 * their end.
	 */
	public Object getObject(int row, int column)
	{
		try
		{
			if (filter == null)
			{
				return zeilen.get(row).get(column);
			}
			else
			{
				return zeilenGefiltert.get(row).get(column);
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	/**
	 * Pads rows and cells as needed. Example: on an empty table, setObject(2, 3, x) creates 3
	 * rows, and row 2 becomes [null, null, null, x].
	 */
	public void setObject(int row, int column, Object obj)
	{
		for (int i = zeilen.size(); i <= row; i++)
		{
			zeilen.add(new ArrayList<Object>());
		}
		List<Object> zeile = zeilen.get(row);
		for (int i = zeile.size(); i <= column; i++)
		{
			zeile.add(null);
		}
		zeile.set(column, obj);
	}

	/**
	 * Returns the first matching row index in the current view, or -1. Null cells never match, so
	 * a null obj is never found.
	 */
	public int indexOf(int column, Object obj)
	{
		if (filter == null)
		{
			for (int i = 0; i < zeilen.size(); i++)
			{
				if (getObject(i, column) != null && getObject(i, column).equals(obj))
				{
					return i;
				}
			}
			return -1;
		}
		else
		{
			for (int i = 0; i < zeilenGefiltert.size(); i++)
			{
				if (getObject(i, column) != null && getObject(i, column).equals(obj))
				{
					return i;
				}
			}
			return -1;
		}
	}

	public int size()
	{
		if (filter == null)
		{
			return zeilen.size();
		}
		else
		{
			return zeilenGefiltert.size();
		}
	}

	/**
	 * Takes the width of the first unfiltered row, because rows may differ in length. It returns 0
	 * when the current view is empty.
	 */
	public int getColumnCount()
	{
		if (size() == 0)
		{
			return 0;
		}
		else
		{
			return zeilen.get(0).size();
		}
	}

	/**
	 * Reorders the current view in place; while a filter is set, only the filtered list changes
	 * and zeilen keeps its order.
	 */
	public void sort(int column, int sortDir)
	{
		sortedColumn = column;
		sortDirection = sortDir;

		List<List<Object>> liste = null;
		if (filter == null)
		{
			liste = zeilen;
		}
		else
		{
			liste = zeilenGefiltert;
		}

		// A sum row (the last of all rows) is taken off before sorting and put back afterwards, so
		// it always stays last; a filter may have left it out.
		List<Object> summenZeile = null;
		// Identity comparison: the row must be the very object that ends zeilen.
		if (isSummenZeile() && liste.size() > 0 && liste.get(liste.size() - 1) == zeilen.get(zeilen.size() - 1))
		{
			summenZeile = liste.get(liste.size() - 1);
			liste.remove(liste.size() - 1);
		}

		Collections.sort(liste, new Comparator<List<Object>>()
		{
			@SuppressWarnings("unchecked")
			public int compare(List<Object> o1, List<Object> o2)
			{
				Comparable c1 = null;
				Comparable c2 = null;
				// A row too short for the sort column (a gap row from setRow, a ragged row) has
				// null there.
				Object v1 = sortedColumn < o1.size() ? o1.get(sortedColumn) : null;
				Object v2 = sortedColumn < o2.size() ? o2.get(sortedColumn) : null;
				// Values that are not Comparable are compared by their toString.
				if (v1 instanceof Comparable)
				{
					c1 = (Comparable) v1;
				}
				else
				{
					if (v1 != null)
					{
						c1 = v1.toString();
					}
				}

				if (v2 instanceof Comparable)
				{
					c2 = (Comparable) v2;
				}
				else
				{
					if (v2 != null)
					{
						c2 = v2.toString();
					}
				}

				// Nulls come first in ascending order and last in descending order.
				if (sortDirection == UP)
				{
					if (c1 == null && c2 == null)
					{
						return 0;
					}
					else if (c1 == null)
					{
						return -1;
					}
					else if (c2 == null)
					{
						return 1;
					}
				}
				else
				{
					if (c1 == null && c2 == null)
					{
						return 0;
					}
					else if (c1 == null)
					{
						return 1;
					}
					else if (c2 == null)
					{
						return -1;
					}
				}

				// Values of different classes are compared as strings. Example: Integer 5 and "10"
				// become "5" and "10", and the numeric step below then compares 5 below 10.
				if (!c1.getClass().equals(c2.getClass()))
				{
					c1 = c1.toString();
					c2 = c2.toString();
				}

				// isNumeric accepts only digits and dots, so "-3" or "1e5" stay strings and sort
				// as text.
				if (c1.getClass().equals(String.class) && isNumeric(c1.toString()) && c2.getClass().equals(String.class) && isNumeric(c2.toString()))
				{
					c1 = new BigDecimal(c1.toString());
					c2 = new BigDecimal(c2.toString());
				}

				if (sortDirection == UP)
				{
					// Strings are compared after umlaut folding and remain case-sensitive.
					return prepairForCompare(c1).compareTo(prepairForCompare(c2));
				}
				else
				{
					return prepairForCompare(c2).compareTo(prepairForCompare(c1));
				}
			}

			@SuppressWarnings("unchecked")
			private Comparable prepairForCompare(Comparable c)
			{
				if (c instanceof String)
				{
					return fastReplaceSonderzeichen((String) c);
				}
				else
				{
					return c;
				}
			}
		});

		if (summenZeile != null)
		{
			liste.add(summenZeile);
		}
	}

	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	public boolean isReady()
	{
		return ready;
	}

	public void setTableDataType(String tableDataType)
	{
		this.tableDataType = tableDataType;
	}

	public String getTableDataType()
	{
		return tableDataType;
	}

	/**
	 * Polls every 100 ms up to time × 10 times, about time seconds, and returns false on timeout.
	 * An interruption only ends that sleep early, and polling continues.
	 */
	public boolean waitTillReady(int time)
	{
		for (int i = 0; i < time * 10; i++)
		{
			if (isReady())
			{
				return true;
			}
			else
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		return false;
	}

	public Object[] getRows()
	{
		if (filter == null)
		{
			return zeilen.toArray();
		}
		else
		{
			return zeilenGefiltert.toArray();
		}
	}

	/**
	 * The index refers to the full list even while a filter is set; the filtered view is not
	 * updated.
	 */
	public void deleteRow(int index)
	{
		zeilen.remove(index);
	}

	public int getSortedColumn()
	{
		return sortedColumn;
	}

	public int getSortDirection()
	{
		return sortDirection;
	}

	/**
	 * An index past the end adds empty rows first. Example: index 5 on 3 rows adds empty rows 3
	 * and 4, then the row at 5.
	 */
	public void setRow(int index, List zeile)
	{
		if (index < zeilen.size())
		{
			zeilen.set(index, zeile);
		}
		else
		{
			for (int i = zeilen.size(); i <= index - 1; i++)
			{
				zeilen.add(new ArrayList());
			}
			zeilen.add(zeile);
		}
	}

	/**
	 * A null filter clears filtering.
	 */
	public void setFilter(String filter)
	{
		if (filter == null)
		{
			setFilterList(new ArrayList<String>());
		}
		else
		{
			List<String> temp = new ArrayList<String>();
			temp.add(filter);
			setFilterList(temp);
		}
	}

	/**
	 * A row is kept if any cell's text contains any of the strings, ignoring case.
	 */
	public void setFilterList(final List<String> filterStrings)
	{
		if (filterStrings == null || filterStrings.size() == 0)
		{
			setAdvancedFilter(null);
		}
		else
		{
			setAdvancedFilter(new ITableDataAdvancedFilter()
			{
				public boolean isFiltered(List<Object> zeile)
				{
					for (String s : filterStrings)
					{
						for (Object o : zeile)
						{
							if (o != null && o.toString().toLowerCase().contains(s.toLowerCase()))
							{
								return true;
							}
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Builds the filtered list once, so it must be called again after rows are added or removed.
	 */
	public void setAdvancedFilter(ITableDataAdvancedFilter filter)
	{
		this.filter = filter;
		if (filter != null)
		{
			zeilenGefiltert = new ArrayList<List<Object>>();
			for (List<Object> zeile : zeilen)
			{
				if (filter.isFiltered(zeile))
				{
					zeilenGefiltert.add(zeile);
				}
			}
		}
		else
		{
			zeilenGefiltert = null;
		}
	}

	/**
	 * Fills sizeY rows by sizeX columns with the same object reference.
	 */
	public void initialize(int sizeX, int sizeY, Object obj)
	{
		for (int i = 0; i < sizeY; i++)
		{
			for (int col = 0; col < sizeX; col++)
			{
				setObject(i, col, obj);
			}
		}
	}

	public boolean isSummenZeile()
	{
		return summenZeile;
	}

	public void setSummenZeile(boolean summenZeile)
	{
		this.summenZeile = summenZeile;
	}

	/**
	 * Allocates a copy only at the first replaced character and otherwise returns the input
	 * unchanged. Each character maps to exactly one, so the length is kept.
	 */
	private String fastReplaceSonderzeichen(String string)
	{
		char[] zielCharArray = null;
		int pos = -1;
		char[] charArray = string.toCharArray();
		for (char c : charArray)
		{
			pos++;
			// Each special char is replaced, keeping its case, e.g. "Äpfel" sorts as "Apfel".
			char ziel = c;
			if (c == 'ä' || c == 'Ä')
			{
				ziel = c == 'ä' ? 'a' : 'A';
			}
			else if (c == 'ö' || c == 'Ö')
			{
				ziel = c == 'ö' ? 'o' : 'O';
			}
			else if (c == 'ü' || c == 'Ü')
			{
				ziel = c == 'ü' ? 'u' : 'U';
			}
			else if (c == 'ß')
			{
				ziel = 's';
			}

			if (ziel != c && zielCharArray == null)
			{
				zielCharArray = new char[string.length()];
				for (int i = 0; i < pos; i++)
				{
					zielCharArray[i] = charArray[i];
				}
			}
			if (zielCharArray != null)
			{
				zielCharArray[pos] = ziel;
			}
		}

		if (zielCharArray == null)
		{
			return string;
		}
		else
		{

			return new String(zielCharArray);
		}
	}

	/**
	 * An empty string passes the character check, but BigDecimal rejects it, so the result is
	 * false; "1.2.3" is rejected the same way.
	 */
	private boolean isNumeric(String string)
	{
		for (char c : string.toCharArray())
		{
			if ((c < '0' || c > '9') & c != '.')
			{
				return false;
			}
		}

		try
		{
			new BigDecimal(string);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
