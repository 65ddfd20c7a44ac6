package lotus.domino;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in only, no part of the Notes API: the in-memory store of databases and documents behind
 * the stand-in back end, loaded from a plain text data file, one entry a line ('#' starts a
 * comment, fields are split at '|'):
 *
 * <pre>
 * database server|replica ID|title          (server "" for a local database)
 * document UNID|note ID
 * profile UNID|note ID|profile name|key
 * item name|type|value|value...            (type: a constant of Item, e.g. TEXT, NUMBERS, DATETIMES)
 * </pre>
 *
 * Date/time values are written yyyy-MM-dd, HH:mm:ss or yyyy-MM-dd HH:mm:ss.
 */
public final class NotesStore {
	private static final List<Database> databases = Collections.synchronizedList(new ArrayList<Database>());

	private NotesStore() {
	}

	public static List<Database> getDatabases() {
		return databases;
	}

	/** The stored documents of an opened database, profile documents included. */
	public static List<Document> getDocuments(Database database) throws NotesException {
		return database.documents();
	}

	public static void load(Path file) throws IOException, NotesException {
		databases.clear();
		Database database = null;
		Document document = null;
		int lineNumber = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			lineNumber++;
			if (line.isBlank() || line.trim().startsWith("#")) {
				continue;
			}
			String[] entry = line.trim().split("\\s+", 2);
			String[] fields = entry.length > 1 ? entry[1].split("\\|", -1) : new String[] { "" };
			try {
				if (entry[0].equals("database")) {
					database = new Database(fields[0], fields[1], fields[2]);
					databases.add(database);
				} else if (entry[0].equals("document") || entry[0].equals("profile")) {
					boolean profile = entry[0].equals("profile");
					document = new Document(database, fields[0], fields[1], profile ? fields[2] : null, profile ? fields[3] : null, null);
					database.documents().add(document);
				} else if (entry[0].equals("item")) {
					int type = Item.class.getField(fields[1]).getInt(null);
					Vector<Object> values = new Vector<Object>();
					for (String value : Arrays.copyOfRange(fields, 2, fields.length)) {
						values.add(type == Item.NUMBERS ? Double.valueOf(value) : type == Item.DATETIMES ? toDateTime(value) : value);
					}
					document.addItem(new Item(fields[0], type, values));
				} else {
					throw new IllegalArgumentException("unknown entry " + entry[0]);
				}
			} catch (RuntimeException | ReflectiveOperationException | ParseException e) {
				throw new IOException(file + ":" + lineNumber + ": cannot read \"" + line + "\": " + e, e);
			}
		}
	}

	private static DateTime toDateTime(String value) throws ParseException {
		boolean hasDate = value.contains("-");
		boolean hasTime = value.contains(":");
		String pattern = hasDate && hasTime ? "yyyy-MM-dd HH:mm:ss" : hasDate ? "yyyy-MM-dd" : "HH:mm:ss";
		return new DateTime(new SimpleDateFormat(pattern).parse(value.trim()), hasDate, hasTime);
	}
}
