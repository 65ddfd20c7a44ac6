/*
 * Checks TableData in several ways. It builds rows from comma-separated strings, lists and maps,
 * and copies tables. It filters by substring, by a list or by a row predicate, and sorts with
 * nulls, numeric strings, umlauts and a pinned sum row. It also writes and deletes rows.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TableDataTest {

	/**
	 * Collects one column over the rows that size and getObject expose; after a filter these are
	 * only the matching rows.
	 */
	private static List<Object> column(TableData data, int column) {
		List<Object> result = new ArrayList<Object>();
		for (int row = 0; row < data.size(); row++) {
			result.add(data.getObject(row, column));
		}
		return result;
	}

	@Test
	void constructorsFillRowsFromListsMapsAndCopies() {
		// Each string argument is one column split at commas, so "a,b" and "1,2" give the rows
		// [a,1] and [b,2].
		TableData comma = new TableData("a,b", "1,2");
		assertEquals(Arrays.asList("1", "2"), column(comma, 1));
		assertEquals(Arrays.asList("x", "y"), column(new TableData("a,b", "1,2", "x,y"), 2));
		assertEquals(Arrays.asList(5, 6), column(new TableData(Arrays.asList("k", "l"), Arrays.asList(5, 6)), 1));
		// A map gives one row per entry in iteration order, with the key in column 0;
		// LinkedHashMap keeps x before y.
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("x", 1);
		map.put("y", 2);
		assertEquals(Arrays.asList("x", "y"), column(new TableData(map), 0));

		// Filter "2" leaves only the row [b,2]. The copy shows that filter too, yet writing z into
		// it leaves the original's b unchanged.
		comma.setFilter("2");
		TableData copy = new TableData(comma);
		copy.setObject(0, 0, "z");
		assertEquals(Arrays.asList("z"), column(copy, 0));
		assertEquals("b", comma.getObject(0, 0));
		// Reading a row past the end is expected to give null rather than throw.
		assertNull(comma.getObject(5, 0));
	}

	@Test
	void filtersShowMatchingRowsWhileWritesGoToAllRows() {
		TableData data = new TableData("Apple,Banana,Cherry", "red,yellow,RED");
		// "red" matches both red and RED, so the filter ignores case.
		data.setFilter("red");
		assertEquals(Arrays.asList("Apple", "Cherry"), column(data, 0));
		// indexOf counts within the visible rows. Cherry is at 1 here and at 2 once the filter is
		// cleared, and a hidden row gives -1.
		assertEquals(1, data.indexOf(0, "Cherry"));
		assertEquals(-1, data.indexOf(0, "Banana"));
		// A row is kept if it matches any entry of the list, again ignoring case: "APP" finds
		// Apple and "ban" finds Banana.
		data.setFilterList(Arrays.asList("ban", "APP"));
		assertEquals(Arrays.asList("Apple", "Banana"), column(data, 0));
		// The predicate leaves only Cherry. setFilter(null) afterwards shows all three rows again.
		data.setAdvancedFilter(row -> row.get(0).toString().startsWith("C"));
		assertEquals(Arrays.asList("Cherry"), column(data, 0));
		data.setFilter(null);
		assertEquals(3, data.size());
		assertEquals(2, data.indexOf(0, "Cherry"));
	}

	@Test
	void sortOrdersNullsNumbersInStringsAndUmlauts() {
		TableData data = new TableData("10,9,2.5,x", "1,2,3,4");
		// Row 3 is cleared to null so that the sort meets a null cell.
		data.setObject(3, 0, null);
		// Ascending order puts null first and compares numeric strings by value, giving 2.5, 9, 10
		// rather than the text order 10, 2.5, 9.
		data.sort(0, TableData.UP);
		assertEquals(Arrays.asList(null, "2.5", "9", "10"), column(data, 0));
		data.sort(0, TableData.DOWN);
		assertEquals(Arrays.asList("10", "9", "2.5", null), column(data, 0));

		// The expected order puts Äpfel before Birne, Ofen before Öl and Grüße before Grusz.
		TableData words = new TableData("Zebra,Öl,Ofen,Äpfel,Birne,Grüße,Grusz", "1,2,3,4,5,6,7");
		words.sort(0, TableData.UP);
		assertEquals(Arrays.asList("Äpfel", "Birne", "Grüße", "Grusz", "Ofen", "Öl", "Zebra"), column(words, 0));

		TableData ragged = new TableData("a", "1");
		// Row 1 is left without cells, so sorting column 1 descending puts it last, after c (3)
		// and a (1).
		ragged.setRow(2, new ArrayList<Object>(Arrays.asList("c", "3")));
		ragged.sort(1, TableData.DOWN);
		assertEquals(Arrays.asList("c", "a", null), column(ragged, 0));
	}

	@Test
	void aSumRowStaysLast() {
		TableData data = new TableData("b,a,c,Sum", "2,1,3,6");
		// With a sum row set, the last row (Sum, 6) stays at the end whatever column and direction
		// is sorted.
		data.setSummenZeile(true);
		data.sort(1, TableData.DOWN);
		assertEquals(Arrays.asList("c", "b", "a", "Sum"), column(data, 0));
		data.sort(0, TableData.UP);
		assertEquals(Arrays.asList("a", "b", "c", "Sum"), column(data, 0));
		// Once the filter list hides the sum row, it is no longer shown. The final sort then has
		// no visible rows at all and is expected to finish without an exception.
		data.setFilterList(Arrays.asList("a", "b"));
		data.sort(0, TableData.DOWN);
		assertEquals(Arrays.asList("b", "a"), column(data, 0));
		data.setFilter("none");
		data.sort(0, TableData.UP);
	}

	@Test
	void setRowDeleteRowAndInitialize() {
		TableData data = new TableData("a", "1");
		// Writing row 2 of a one-row table leaves row 1 reading null.
		data.setRow(2, new ArrayList<Object>(Arrays.asList("c", "3")));
		assertEquals(Arrays.asList("a", null, "c"), column(data, 0));
		data.setRow(0, new ArrayList<Object>(Arrays.asList("z", "9")));
		// Row 0 is overwritten, then deleting the empty row 1 moves c up to index 1.
		data.deleteRow(1);
		assertEquals(Arrays.asList("z", "c"), column(data, 0));

		TableData filled = new TableData();
		// The arguments give 2 columns and 3 rows, with every cell set to "-".
		filled.initialize(2, 3, "-");
		assertEquals(3, filled.size());
		assertEquals(2, filled.getColumnCount());
		assertEquals("-", filled.getObject(2, 1));
	}
}
