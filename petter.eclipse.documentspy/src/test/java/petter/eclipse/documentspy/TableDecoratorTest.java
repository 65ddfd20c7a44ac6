/*
 * Checks the cell text and spreadsheet formula that TableDecorator produces for times, dates,
 * BigDecimals, integers, strings and null. Each case reads column 1 of a two-cell row.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableDecoratorTest {
	private final TableDecorator decorator = new TableDecorator();

	private static List<Object> row(Object value) {
		return Arrays.asList("key", value);
	}

	@Test
	void textDependsOnTheValuesClass() {
		// java.sql.Time extends java.util.Date, so the decorator has to tell the two apart. A time
		// is expected in the default time format, a plain date in the short date format.
		Time time = Time.valueOf("14:30:15");
		assertEquals(DateFormat.getTimeInstance().format(time), decorator.getText(1, row(time)));
		java.util.Date date = new GregorianCalendar(2026, 2, 7).getTime();
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(date), decorator.getText(1, row(date)));
		NumberFormat nf = NumberFormat.getInstance();
		// A fractional BigDecimal is expected with grouping and at least two fraction digits, so
		// 1234567.50 shows as 1,234,567.50 in English. The 1234.5 case expects the plain text
		// instead.
		nf.setMinimumFractionDigits(2);
		assertEquals(nf.format(new BigDecimal("1234567.50")), decorator.getText(1, row(new BigDecimal("1234567.50"))));
		assertEquals("1234.5", decorator.getText(1, row(new BigDecimal("1234.5"))));
		assertEquals("42", decorator.getText(1, row(42)));
		assertEquals("", decorator.getText(1, row(null)));
	}

	@Test
	void openOfficeFormulaWritesDatesAsDateFunctionAndTimesAsTimeFunction() {
		// Month 2 is March, and the formula is expected to hold the 1-based month 3, with
		// semicolons between the arguments.
		assertEquals("=DATE(2026;3;7)", decorator.getOpenOfficeFormula(1, row(new GregorianCalendar(2026, 2, 7).getTime())));
		// Times are expected as a TIME formula with hour, minute and second. Other values pass
		// through as text, and null gives an empty string.
		assertEquals("=TIME(14;30;15)", decorator.getOpenOfficeFormula(1, row(Time.valueOf("14:30:15"))));
		assertEquals("text", decorator.getOpenOfficeFormula(1, row("text")));
		assertEquals("", decorator.getOpenOfficeFormula(1, row(null)));
	}
}
