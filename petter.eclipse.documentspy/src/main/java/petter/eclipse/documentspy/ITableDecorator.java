package petter.eclipse.documentspy;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Interface for a Table Decorator
 * 
 *
 */
public interface ITableDecorator {
	/**
	 * Get Text for a given position
	 * 
	 * @param spalte
	 * @param columnObjects
	 * @return
	 */
	public String getText(int spalte, List<Object> columnObjects);

	/**
	 * Get Image for a given position
	 * 
	 * @param spalte
	 * @param columnObjects
	 * @return
	 */
	public Image getImage(int spalte, List<Object> columnObjects);

	/**
	 * Get background colour for a given position
	 * 
	 * @param spalte
	 * @param columnObjects
	 * @return
	 */
	public Color getBackgroundColor(int spalte, List<Object> columnObjects);

	/**
	 * Get forground colour for a given position
	 * 
	 * @param spalte
	 * @param columnObjects
	 * @return
	 */
	public Color getForegroundColor(int spalte, List<Object> columnObjects);

	/**
	 * Get Font for a given position
	 * 
	 * @param spalte
	 * @param columnObjects
	 * @return
	 */
	public Font getFont(int spalte, List<Object> columnObjects);

	/**
	 * a formula from Application for a given position
	 * 
	 * @param spalte
	 * @param columnObjects
	 * @return
	 */
	public String getOpenOfficeFormula(int spalte, List<Object> columnObjects);

	/**
	 * Get the alignment of a given column
	 * 
	 * @param spalte
	 * @return
	 */
	public int getColumnAlignment(int spalte);
}
