package lotus.domino;

/**
 * Stand-in for the Notes back end's exception (the Domino API is not served by any registry).
 */
public class NotesException extends Exception {
	public NotesException(String message) {
		super(message);
	}
}
