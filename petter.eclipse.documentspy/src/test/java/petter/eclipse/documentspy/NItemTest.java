/*
 * Checks how NItem turns an item type constant into a label and a base type, and how it renders
 * values as one comma-separated string or as an array of strings. The cases include a null inside
 * the values, a null values array, and date/time values holding only a date, only a time or both.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;

import lotus.domino.Item;
import lotus.domino.Session;

import org.junit.jupiter.api.Test;

class NItemTest {

	/**
	 * Builds an item named Field of the given type. The server, replica and UNID arguments are
	 * fixed strings that no test here reads back.
	 */
	private static NItem item(int type, Object... values) {
		return new NItem("Field", values, type, "Server", "Replica", "UNID");
	}

	@Test
	void typesGiveLabelsAndBaseTypes() {
		// 4711 is used as a type outside the listed constants and is expected to give "Unknown"
		// with base type OTHER.
		int[] types = { Item.TEXT, Item.NAMES, Item.READERS, Item.AUTHORS, Item.NUMBERS, Item.DATETIMES, Item.RICHTEXT, 4711 };
		String[] labels = { "Text", "Names", "Reader", "Authors", "Number", "Date/Time", "Richtext", "Unknown" };
		int[] baseTypes = { NItem.STRING, NItem.STRING, NItem.STRING, NItem.STRING, NItem.NUMBER, NItem.DATE, NItem.OTHER, NItem.OTHER };
		for (int i = 0; i < types.length; i++) {
			NItem item = item(types[i]);
			assertEquals(labels[i], item.getFormatedType());
			assertEquals(baseTypes[i], item.getBaseType());
		}
	}

	@Test
	void valuesAreFormattedPerBaseType() {
		assertEquals("a, b", item(Item.TEXT, "a", "b").getFormatedValue());
		// Expected strings come from the default-locale NumberFormat, so the test holds under any
		// locale: 1234.0 gives 1,234 in English but 1.234 in German.
		NumberFormat nf = NumberFormat.getNumberInstance();
		NItem numbers = item(Item.NUMBERS, 1.5, 1234.0);
		assertEquals(nf.format(1.5) + ", " + nf.format(1234.0), numbers.getFormatedValue());
		assertArrayEquals(new String[] { nf.format(1.5), nf.format(1234.0) }, numbers.getStrings());
		// A null inside the values becomes an empty entry, which puts two separators in a row.
		assertEquals("x, , y", item(Item.RICHTEXT, "x", null, "y").getFormatedValue());
		// A null values array is expected to give an empty string and a zero-length array rather
		// than an exception.
		NItem empty = new NItem("Field", null, Item.TEXT, "Server", "Replica", "UNID");
		assertEquals("", empty.getFormatedValue());
		assertEquals(0, empty.getStrings().length);
		// The five-argument constructor takes a single string value and is expected to return it
		// as a one-element array.
		assertArrayEquals(new String[] { "8FA" }, new NItem("#Note-ID", "8FA", "Server", "Replica", "UNID").getStrings());
	}

	@Test
	void dateTimesShowOnlyTheirParts() throws Exception {
		// Month 11 is December, since GregorianCalendar months count from 0. The strings come from
		// the default formats, the same ones createDateTime parses.
		java.util.Date when = new GregorianCalendar(2026, 11, 24, 9, 30, 15).getTime();
		String date = DateFormat.getDateInstance().format(when);
		String time = DateFormat.getTimeInstance().format(when);
		Session session = new Session();
		// The three values hold a date only, a time only and both, and each should print just the
		// parts it holds.
		NItem item = item(Item.DATETIMES, session.createDateTime(date), session.createDateTime(time),
				session.createDateTime(date + " " + time));
		assertArrayEquals(new String[] { date, time, date + " " + time }, item.getStrings());
		assertEquals(date + ", " + time + ", " + date + " " + time, item.getFormatedValue());
	}
}
