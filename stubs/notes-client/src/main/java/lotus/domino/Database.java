/*
 * This stub uses a class with a package-private constructor; in the Domino Java API, Database is
 * an interface whose objects come from a Session.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Notes database. The store holds one opened Database per database of the data
 * file; Session.getDatabase(null, null) gives an unopened one that openByReplicaID binds to it.
 */
public class Database {
	private String server;
	private String replicaID;
	private String title;
	private List<Document> documents;

	Database(String server, String replicaID, String title) {
		this.server = server;
		this.replicaID = replicaID;
		this.title = title;
		if (replicaID != null) {
			documents = new ArrayList<Document>();
		}
	}

	public boolean openByReplicaID(String server, String replicaID) throws NotesException {
		for (Database stored : NotesStore.getDatabases()) {
			if (stored.server.equalsIgnoreCase(server) && stored.replicaID.equalsIgnoreCase(replicaID)) {
				this.server = stored.server;
				this.replicaID = stored.replicaID;
				this.title = stored.title;
				this.documents = stored.documents;
				return true;
			}
		}
		return false;
	}

	List<Document> documents() throws NotesException {
		if (documents == null) {
			throw new NotesException("Database has not been opened yet");
		}
		return documents;
	}

	public Document getDocumentByUNID(String universalID) throws NotesException {
		for (Document document : documents()) {
			if (document.getUniversalID().equalsIgnoreCase(universalID)) {
				return document.open();
			}
		}
		throw new NotesException("Invalid universal id");
	}

	public Document getDocumentByID(String noteID) throws NotesException {
		for (Document document : documents()) {
			if (document.getNoteID().equalsIgnoreCase(noteID)) {
				return document.open();
			}
		}
		throw new NotesException("Invalid or nonexistent document");
	}

	public NoteCollection createNoteCollection(boolean selectAllFlag) throws NotesException {
		return new NoteCollection(this, selectAllFlag);
	}

	public String getServer() throws NotesException {
		return server;
	}

	public String getReplicaID() throws NotesException {
		return replicaID;
	}

	public String getTitle() throws NotesException {
		return title;
	}

	/**
	 * Here recycle does nothing, whereas the Domino API's recycle frees the object's back-end
	 * memory.
	 */
	public void recycle() throws NotesException {
	}
}
