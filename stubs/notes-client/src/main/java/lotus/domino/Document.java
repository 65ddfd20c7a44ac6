package lotus.domino;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Stand-in for a Notes document. The database hands out a working copy of its stored document:
 * replaceItemValue changes the copy, save writes it back to the store and remove deletes the stored
 * one.
 */
public class Document {
	private final Database database;
	private final String universalID;
	private final String noteID;
	private final String nameOfProfile;
	private final String key;
	private List<Item> items = new ArrayList<Item>();
	private final Document stored;

	Document(Database database, String universalID, String noteID, String nameOfProfile, String key, Document stored) {
		this.database = database;
		this.universalID = universalID;
		this.noteID = noteID;
		this.nameOfProfile = nameOfProfile;
		this.key = key;
		this.stored = stored;
	}

	/** A working copy of this stored document. */
	Document open() {
		Document copy = new Document(database, universalID, noteID, nameOfProfile, key, this);
		copy.items = copyItems(items);
		return copy;
	}

	private static List<Item> copyItems(List<Item> items) {
		List<Item> result = new ArrayList<Item>();
		for (Item item : items) {
			result.add(item.copy());
		}
		return result;
	}

	void addItem(Item item) {
		items.add(item);
	}

	public String getUniversalID() throws NotesException {
		return universalID;
	}

	public String getNoteID() throws NotesException {
		return noteID;
	}

	public boolean isProfile() throws NotesException {
		return nameOfProfile != null;
	}

	public String getNameOfProfile() throws NotesException {
		return nameOfProfile == null ? "" : nameOfProfile;
	}

	public String getKey() throws NotesException {
		return key == null ? "" : key;
	}

	/** notes://URL-encoded server/replica ID/view/UNID, the form the client selects documents by. */
	public String getNotesURL() throws NotesException {
		return "notes://" + URLEncoder.encode(database.getServer(), StandardCharsets.UTF_8) + "/"
				+ database.getReplicaID() + "/0/" + universalID;
	}

	public Vector getItems() throws NotesException {
		return new Vector<Item>(items);
	}

	/**
	 * A String, a Number or a DateTime, or a Vector of them, replaces the item of that name (or adds
	 * it); the first value decides the new item's type.
	 */
	public Item replaceItemValue(String name, Object value) throws NotesException {
		Vector<Object> values = new Vector<Object>();
		if (value instanceof Vector) {
			values.addAll((Vector<?>) value);
		} else if (value != null) {
			values.add(value);
		}
		int type = Item.TEXT;
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			if (v instanceof Number) {
				values.set(i, ((Number) v).doubleValue());
				type = Item.NUMBERS;
			} else if (v instanceof DateTime) {
				type = Item.DATETIMES;
			} else if (!(v instanceof String)) {
				throw new NotesException("Unsupported data type: " + v.getClass().getName());
			}
		}
		Item item = new Item(name, type, values);
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equalsIgnoreCase(name)) {
				items.set(i, item);
				return item;
			}
		}
		items.add(item);
		return item;
	}

	/**
	 * Both flags are ignored here, unlike the Notes API.
	 */
	public boolean save(boolean force, boolean makeResponse) throws NotesException {
		if (!database.documents().contains(stored)) {
			throw new NotesException("Document has been removed");
		}
		stored.items = copyItems(items);
		return true;
	}

	public boolean remove(boolean force) throws NotesException {
		return database.documents().remove(stored);
	}

	/**
	 * Does nothing here; in the Notes API recycle frees the back-end object.
	 */
	public void recycle() throws NotesException {
	}
}
