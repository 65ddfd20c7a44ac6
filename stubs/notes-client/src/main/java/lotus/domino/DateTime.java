/*
 * This stub declares DateTime as a class built by its own parse, while the Domino Java API
 * declares DateTime as an interface obtained from Session.createDateTime.
 */
package lotus.domino;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for a Notes date/time: a java.util.Date that may hold a date part, a time part or both.
 */
public class DateTime {
	private final Date date;
	private final boolean hasDate;
	private final boolean hasTime;

	DateTime(Date date, boolean hasDate, boolean hasTime) {
		this.date = date;
		this.hasDate = hasDate;
		this.hasTime = hasTime;
	}

	/** "date time", "date" or "time" in the default date and time formats; blank gives neither part. */
	static DateTime parse(String text) throws NotesException {
		String s = text.trim();
		ParsePosition pos = new ParsePosition(0);
		Date date = DateFormat.getDateInstance().parse(s, pos);
		int index = date == null ? 0 : pos.getIndex();
		while (index < s.length() && Character.isSpaceChar(s.charAt(index))) {
			index++;
		}
		Date time = null;
		if (index < s.length()) {
			pos = new ParsePosition(index);
			time = DateFormat.getTimeInstance().parse(s, pos);
			if (time == null || pos.getIndex() != s.length()) {
				throw new NotesException("Could not convert \"" + text + "\" to a date/time");
			}
		}
		if (date == null || time == null) {
			return new DateTime(date != null ? date : time, date != null, time != null);
		}
		Calendar result = Calendar.getInstance();
		result.setTime(date);
		Calendar timeOfDay = Calendar.getInstance();
		timeOfDay.setTime(time);
		for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
			result.set(field, timeOfDay.get(field));
		}
		return new DateTime(result.getTime(), true, true);
	}

	public String getDateOnly() throws NotesException {
		return hasDate ? DateFormat.getDateInstance().format(date) : "";
	}

	public String getTimeOnly() throws NotesException {
		return hasTime ? DateFormat.getTimeInstance().format(date) : "";
	}

	public Date toJavaDate() throws NotesException {
		return date;
	}
}
