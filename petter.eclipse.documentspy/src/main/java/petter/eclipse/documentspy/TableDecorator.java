/*
 * Default ITableDecorator with no colours, fonts or images and left alignment for every column. It
 * formats cell text by value type and builds spreadsheet formula strings for times and dates.
 * Subclasses override single methods, as SnapshotViewer does for the background colour.
 */
package petter.eclipse.documentspy;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class TableDecorator implements ITableDecorator
{
	/**
	 * Formats use the default locale: a short date style and the default time style.
	 */
	private DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
	private DateFormat tf = DateFormat.getTimeInstance();
	private NumberFormat nf = NumberFormat.getInstance();

	public TableDecorator()
	{
		nf.setGroupingUsed(true);
		// Grouping plus at least two fraction digits.
		nf.setMinimumFractionDigits(2);
	}

	public Color getBackgroundColor(int spalte, List<Object> obj)
	{
		return null;
	}

	public Font getFont(int spalte, List<Object> obj)
	{
		return null;
	}

	public Color getForegroundColor(int spalte, List<Object> obj)
	{
		return null;
	}

	public Image getImage(int spalte, List<Object> obj)
	{
		return null;
	}

	public String getText(int spalte, List<Object> obj)
	{
		Object o = obj.get(spalte);
		if (o != null)
		{
			// Time is tested before Date because java.sql.Time extends Date.
			if (o instanceof Time)
			{
				return tf.format((Time) o);
			}
			else if (o instanceof Date)
			{
				return df.format((Date) o);
			}
			else if (o instanceof BigDecimal && ((BigDecimal) o).scale() == 2)
			{
				return nf.format(o);
			}
			else
			{
				return o.toString();
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Produces formulas with semicolon-separated arguments. Calendar months start at 0, so one is
	 * added.
	 */
	public String getOpenOfficeFormula(int spalte, List<Object> obj)
	{
		if (obj.get(spalte) != null)
		{
			if (obj.get(spalte) instanceof Time)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime((Time) obj.get(spalte));
				return "=TIME(" + cal.get(Calendar.HOUR_OF_DAY) + ";" + cal.get(Calendar.MINUTE) + ";" + cal.get(Calendar.SECOND) + ")";
			}
			else if (obj.get(spalte) instanceof Date)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime((Date) obj.get(spalte));
				return "=DATE(" + cal.get(Calendar.YEAR) + ";" + (cal.get(Calendar.MONTH) + 1) + ";" + cal.get(Calendar.DAY_OF_MONTH) + ")";
			}
			else
			{
				return obj.get(spalte).toString();
			}
		}
		else
		{
			return "";
		}
	}

	public int getColumnAlignment(int spalte)
	{
		return SWT.LEFT;
	}

}
