package lotus.domino;

/**
 * Stand-in for a Notes session: it reaches the in-memory store that NotesStore loads.
 */
public class Session {

	/** Only the unopened database that openByReplicaID opens is offered (server and name null). */
	public Database getDatabase(String server, String database) throws NotesException {
		// Both arguments are ignored here, unlike the Notes API.
		return new Database(null, null, null);
	}

	/** Reads the text NItem writes for a date, a time or both (DateFormat's default styles). */
	public DateTime createDateTime(String text) throws NotesException {
		return DateTime.parse(text);
	}
}
