/*
 * Holds the values of one lotus.domino item, together with the server, database and document UNID
 * they came from. The constructor maps the item's type code to one of four base types, and that
 * base type decides how the getters turn the values into text. Date/time values are turned into
 * localized strings once, in the constructor, so every later read sees plain Strings.
 * getFormatedValue joins all values into one line, getStrings returns one string per value, and
 * getFormatedType gives a label for the type code.
 */
package petter.eclipse.documentspy;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import lotus.domino.DateTime;
import lotus.domino.Item;
import lotus.domino.NotesException;

public class NItem {
	
	private final String name;
	/**
	 * For DATETIMES items this holds the formatted Strings built in the constructor rather than
	 * the raw values; the single-value constructor stores a one-element String array.
	 */
	private final Object[] obj;
	private final int type;
	
	private final String docUNID;
	private final String database;
	private final String server;
	
	/**
	 * Starts as OTHER and is only changed inside the constructors, by the type checks in order.
	 */
	private int baseType;
	//	--------------
	//	The 4 basic data types 
	//
	//	STRING
	//	represents Text, Names, Readers and Authors items
	//	DATE
	//	represents a Date or DateTime item
	//	NUMBER
	//	represents numeric items
	//	OTHER
	//	all other data formats

	public static final int STRING = 1;
	public static final int DATE = 2;
	public static final int NUMBER = 3;
	public static final int OTHER = 4;

	public NItem(String name, Object[] obj, int type, String server, String database, String docUNID) {
		this.name = name;
		this.type = type;
		this.database = database;
		this.server = server;
		this.docUNID = docUNID;
		// type is a single code, so at most one of the following checks applies and the rest leave
		// OTHER unchanged.
		baseType = OTHER;

		if ((type == Item.TEXT) || (type == Item.NAMES) || (type == Item.READERS) || (type == Item.AUTHORS)) {
			baseType = STRING;
		}

		if (type == Item.DATETIMES) {
			baseType = DATE;
			DateFormat df = DateFormat.getDateInstance();
			DateFormat tf = DateFormat.getTimeInstance();

			List<String> result = new ArrayList<String>();
			for (Object ob : obj) {
				try {
					// Each element must be a DateTime, because only NotesException is caught
					// below.
					DateTime dateTime = (DateTime) ob;
					String string = "";
					boolean hasDate = false;
					// The date and time parts are added only when present, joined by one space if
					// both are. A date-only value gives just the localized date, a time-only value
					// gives just the time, and a value with neither gives an empty string.
					if (dateTime.getDateOnly().trim().length() > 0) {
						hasDate = true;
						string = string + df.format(dateTime.toJavaDate());
					}
					if (dateTime.getTimeOnly().trim().length() > 0) {
						if (hasDate) {
							string = string + " ";
						}
						string = string + tf.format(dateTime.toJavaDate());
					}
					result.add(string);
				} catch (NotesException e) {
					// If the value cannot be read, its toString text keeps its place in the list.
					result.add(ob.toString());
				}
			}

			// Storing Strings here is what lets the DATE branch in the getters cast each element
			// to String.
			this.obj = result.toArray(new String[] {});
		} else {
			this.obj = obj;
		}

		if (type == Item.NUMBERS) {
			baseType = NUMBER;
		}
	}

	public NItem(String name, String value, String server, String database, String docUNID) {
		this.name = name;
		this.obj = new String[] { value };
		this.database = database;
		this.server = server;
		this.docUNID = docUNID;

		this.type = Item.TEXT;
		this.baseType = STRING;
	}

	public String getName() {
		return name;
	}

	public Object[] getObj() {
		return obj;
	}

	public int getType() {
		return type;
	}

	public int getBaseType() {
		return baseType;
	}

	/**
	 * Puts ", " before every value except the first. For example, NUMBERS values 1234.5 and 2 give
	 * "1,234.5, 2" in an English locale. A null obj gives "".
	 */
	public String getFormatedValue() {
		if (obj == null) {
			return "";
		}
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		StringBuilder result = new StringBuilder();

		boolean needDelim = false;
		
		if (baseType == NUMBER) {
			for (Object ob : obj) {
				if (needDelim) {
					result.append(", ");
				} else {
					needDelim = true;
				}
				
				// NumberFormat.format(Object) needs each element to be a Number.
				result.append(nf.format(ob));
			}
		}

		if ((baseType == STRING) || (baseType == DATE)) {
			for (Object ob : obj) {
				if (needDelim) {
					result.append(", ");
				} else {
					needDelim = true;
				}
				
				result.append((String) ob);
			}
		}

		if (baseType == OTHER) {
			for (Object ob : obj) {
				if (needDelim) {
					result.append(", ");
				} else {
					needDelim = true;
				}
				
				// A null element still adds its delimiter, so [a, null] gives "a, ".
				if (ob != null) {
					result.append(ob.toString());
				}
			}
		}

		return result.toString();
	}

	/**
	 * The checks run in order and the first match wins; any code not listed here gives "Unknown".
	 */
	public String getFormatedType() {
		if (type == Item.ACTIONCD) {
			return "Action CD";
		}
		if (type == Item.ASSISTANTINFO) {
			return "Assistant Info";
		}
		if (type == Item.ATTACHMENT) {
			return "Attachment";
		}
		if (type == Item.AUTHORS) {
			return "Authors";
		}
		if (type == Item.COLLATION) {
			return "Collation";
		}
		if (type == Item.DATETIMES) {
			return "Date/Time";
		}
		if (type == Item.EMBEDDEDOBJECT) {
			return "Embedded Object";
		}
		if (type == Item.ERRORITEM) {
			return "Error Item";
		}
		if (type == Item.FORMULA) {
			return "Formula";
		}
		if (type == Item.HTML) {
			return "HTML";
		}
		if (type == Item.ICON) {
			return "Icon";
		}
		if (type == Item.LSOBJECT) {
			return "LS Object";
		}
		if (type == Item.MIME_PART) {
			return "Mime Part";
		}
		if (type == Item.NAMES) {
			return "Names";
		}
		if (type == Item.NOTELINKS) {
			return "Note Link";
		}
		if (type == Item.NOTEREFS) {
			return "Notes Ref";
		}
		if (type == Item.NUMBERS) {
			return "Number";
		}
		if (type == Item.OTHEROBJECT) {
			return "Other";
		}
		if (type == Item.QUERYCD) {
			return "Query CD";
		}
		if (type == Item.READERS) {
			return "Reader";
		}
		if (type == Item.RFC822TEXT) {
			return "RFC822 Text";
		}
		if (type == Item.RICHTEXT) {
			return "Richtext";
		}
		if (type == Item.SIGNATURE) {
			return "Signature";
		}
		if (type == Item.TEXT) {
			return "Text";
		}
		if (type == Item.UNAVAILABLE) {
			return "Unavailable";
		}
		if (type == Item.USERDATA) {
			return "User Data";
		}
		if (type == Item.USERID) {
			return "User ID";
		}
		if (type == Item.VIEWMAP_DATASET) {
			return "View Map Data";
		}
		if (type == Item.VIEWMAP_LAYOUT) {
			return "View Map Layout";
		}
		return "Unknown";
	}

	/**
	 * Converts the values the same way as getFormatedValue, but returns one element per value. A
	 * null obj gives an empty array.
	 */
	public String[] getStrings() {
		if (obj == null) {
			return new String[] {};
		}

		List<String> result = new ArrayList<String>();
		NumberFormat nf = NumberFormat.getNumberInstance();

		if (baseType == NUMBER) {
			for (Object ob : obj) {
				result.add(nf.format(ob));
			}
		}

		if ((baseType == STRING) || (baseType == DATE)) {
			for (Object ob : obj) {
				result.add((String) ob);
			}
		}

		if (baseType == OTHER) {
			for (Object ob : obj) {
				// Null values give "", as in getFormatedValue.
				result.add(ob != null ? ob.toString() : "");
			}
		}

		return result.toArray(new String[] {});
	}

	public String getDocUNID() {
		return docUNID;
	}

	public String getDatabase() {
		return database;
	}

	public String getServer() {
		return server;
	}
}
