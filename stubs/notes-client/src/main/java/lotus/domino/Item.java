package lotus.domino;

import java.util.Vector;

/**
 * Stand-in for a Notes item: a name, a type and its values (String for text, names, readers and
 * authors; Double for numbers; DateTime for date/times). The type constants keep the Notes API's
 * values.
 */
public class Item {
	public static final int ACTIONCD = 16;
	public static final int ASSISTANTINFO = 17;
	public static final int ATTACHMENT = 1084;
	public static final int AUTHORS = 1076;
	public static final int COLLATION = 2;
	public static final int DATETIMES = 1024;
	public static final int EMBEDDEDOBJECT = 1090;
	public static final int ERRORITEM = 256;
	public static final int FORMULA = 1536;
	public static final int HTML = 21;
	public static final int ICON = 6;
	public static final int LSOBJECT = 20;
	public static final int MIME_PART = 25;
	public static final int NAMES = 1074;
	public static final int NOTELINKS = 7;
	public static final int NOTEREFS = 4;
	public static final int NUMBERS = 768;
	public static final int OTHEROBJECT = 1085;
	public static final int QUERYCD = 15;
	public static final int READERS = 1075;
	public static final int RFC822TEXT = 1282;
	public static final int RICHTEXT = 1;
	public static final int SIGNATURE = 8;
	public static final int TEXT = 1280;
	public static final int UNAVAILABLE = 512;
	public static final int USERDATA = 14;
	public static final int USERID = 1792;
	public static final int VIEWMAP_DATASET = 18;
	public static final int VIEWMAP_LAYOUT = 19;

	private final String name;
	private int type;
	private final Vector<Object> values;

	Item(String name, int type, Vector<Object> values) {
		this.name = name;
		this.type = type;
		this.values = values;
	}

	Item copy() {
		return new Item(name, type, new Vector<Object>(values));
	}

	public String getName() throws NotesException {
		return name;
	}

	public int getType() throws NotesException {
		return type;
	}

	public Vector getValues() throws NotesException {
		return new Vector<Object>(values);
	}

	public void setNames(boolean flag) throws NotesException {
		setKind(flag, NAMES);
	}

	public void setReaders(boolean flag) throws NotesException {
		setKind(flag, READERS);
	}

	public void setAuthors(boolean flag) throws NotesException {
		setKind(flag, AUTHORS);
	}

	/** A text item becomes names, readers or authors, and back to text when the flag is cleared. */
	private void setKind(boolean flag, int kind) throws NotesException {
		if (flag && (type == TEXT || type == NAMES || type == READERS || type == AUTHORS)) {
			type = kind;
		} else if (!flag && type == kind) {
			type = TEXT;
		}
	}
}
