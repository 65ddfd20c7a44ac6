package lotus.domino;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Notes note collection over the store's documents: all of them, or with
 * setSelectProfiles the profile documents only.
 */
public class NoteCollection {
	private final Database database;
	private final boolean selectAll;
	private boolean selectProfiles;
	private final List<String> noteIDs = new ArrayList<String>();

	NoteCollection(Database database, boolean selectAll) {
		this.database = database;
		this.selectAll = selectAll;
	}

	public void setSelectProfiles(boolean flag) throws NotesException {
		selectProfiles = flag;
	}

	public void buildCollection() throws NotesException {
		noteIDs.clear();
		for (Document document : database.documents()) {
			if (selectAll || (selectProfiles && document.isProfile())) {
				noteIDs.add(document.getNoteID());
			}
		}
	}

	public String getFirstNoteID() throws NotesException {
		return noteIDs.isEmpty() ? "" : noteIDs.get(0);
	}

	/** The note ID after the given one, or "" at the end. */
	public String getNextNoteID(String noteID) throws NotesException {
		int next = noteIDs.indexOf(noteID) + 1;
		return next > 0 && next < noteIDs.size() ? noteIDs.get(next) : "";
	}

	public void recycle() throws NotesException {
	}
}
