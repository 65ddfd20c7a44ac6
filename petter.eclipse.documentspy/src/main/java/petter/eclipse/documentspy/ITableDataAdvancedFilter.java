package petter.eclipse.documentspy;

import java.util.List;

/**
 * Interface for advanced {@link TableData} filters
 * 
 *
 */
public interface ITableDataAdvancedFilter {
	/**
	 * Check if the row is visible to the user
	 * 
	 * @param zeile
	 * @return
	 */
	public boolean isFiltered(List<Object> zeile);
}
