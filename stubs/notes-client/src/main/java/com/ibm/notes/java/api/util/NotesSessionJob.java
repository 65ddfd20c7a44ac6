package com.ibm.notes.java.api.util;

import lotus.domino.NotesException;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Stand-in for the Notes client's session job: an Eclipse Job that runs runInNotesThread with a
 * session of the stand-in back end and returns exactly the status it returned. Like the client's
 * single Notes thread, these jobs run one at a time.
 */
public abstract class NotesSessionJob extends Job {
	private static final ISchedulingRule NOTES_THREAD = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	public NotesSessionJob(String name) {
		super(name);
		setRule(NOTES_THREAD);
	}

	protected abstract IStatus runInNotesThread(Session session, IProgressMonitor monitor) throws NotesException;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			return runInNotesThread(new Session(), monitor);
		} catch (NotesException e) {
			return new Status(IStatus.ERROR, "notes.client", e.getMessage(), e);
		}
	}
}
