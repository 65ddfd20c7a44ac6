/*
 * Shows one item of a Notes document as editable text and writes the edited values back to that
 * document. The dialog builds a single text field from the item's strings and marks read-only
 * items so they get no OK button. On OK the text is split into values and a NotesSessionJob
 * reopens the database by replica ID, finds the document by UNID and replaces the item according
 * to its base type. The UI thread waits for that job, and the dialog closes only if the save
 * succeeded; otherwise an error message is shown and the dialog stays open.
 */
package petter.eclipse.documentspy;

import com.ibm.notes.java.api.util.NotesSessionJob;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.DateTime;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SimpleEditItemDialog extends TitleAreaDialog {

    /**
     * Title image, loaded once and disposed in close; setTitleImage keeps this field in step with
     * the image shown.
     */
    private Image imageDialog;
    private Text bigTextField;
    /**
     * Describes the item being edited: its name, types, server, replica ID and document UNID,
     * which the save job uses to find the document again.
     */
    private final NItem item;

    public SimpleEditItemDialog(Shell shell, NItem item) {
        super(shell);
        this.item = item;
    }

    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);

        // super.createContents has already run createDialogArea, so bigTextField exists here and
        // can be made read-only.
        if (isReadOnly(item)) {
            setTitle("Sorry, but read only items can not be edited");
            setMessage("");
            bigTextField.setEditable(false);
        } else {
            setMessage("Use \"|\" to split multiple values and use \"\\\" to escape \"|\" in your values.");
            setTitle("Edit " + item.getName() + " Item");
        }

        // Loads the image only when none was set, so repeated calls do not create extra images.
        if (imageDialog == null) {
            try (InputStream stream = this.getClass().getClassLoader().getResourceAsStream("petter/eclipse/documentspy/images/Lupe64.png")) {
                imageDialog = new Image(null, stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setTitleImage(imageDialog);

        return contents;
    }

    /**
     * An item is read-only if its name starts with "#", if it is named "$Revisions", or if its
     * base type is OTHER; createButtonsForButtonBar uses the same test, so read-only items get no
     * OK button and cannot reach the save path.
     */
    private boolean isReadOnly(NItem item) {
        //our strange private items are not editable
        if (item.getName().startsWith("#")) return true;

        //$Revisions is also a readonly value.
        if (item.getName().equals("$Revisions")) return true;

        //items of base type OTHER are not editable here
        if (item.getBaseType() == NItem.OTHER) return true;
        return false;
    }

    /**
     * Keeps the image in imageDialog so that close disposes whatever image was last set.
     */
    public void setTitleImage(Image image) {
        super.setTitleImage(image);
        imageDialog = image;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        if (!isReadOnly(item)) createButton(parent, IDialogConstants.OK_ID, "OK", false);
        createButton(parent, IDialogConstants.CANCEL_ID, "cancel", false);
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite workArea = new Composite(composite, SWT.NONE);
        workArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        workArea.setLayout(new FillLayout());

        //display area
        bigTextField = new Text(workArea, SWT.WRAP);
        // Shows all values in one field, joined the way StringUtils.split reads them back on OK.
        bigTextField.setText(StringUtils.join(item.getStrings()));

        return composite;
    }

    /**
     * react on pressed buttons
     */
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CLOSE_ID) {
            //do not save changes
            close();
            super.buttonPressed(buttonId);
        }

        if (buttonId == IDialogConstants.OK_ID) {
            //save the changes
            final String[] newValues = StringUtils.split(bigTextField.getText());

            // The Notes work runs in a NotesSessionJob with its own Session; it reaches back to
            // the dialog only through Display.asyncExec.
            NotesSessionJob job = new NotesSessionJob("Save changes to the NotesDocument") {

                protected IStatus runInNotesThread(Session session, IProgressMonitor monitor) throws NotesException {
                    try {
                        // getDatabase(null, null) gives a database object that is not yet open;
                        // openByReplicaID then opens the item's database on the item's server.
                        Database db = session.getDatabase(null, null);
                        db.openByReplicaID(item.getServer(), item.getDatabase());
                        Document doc = db.getDocumentByUNID(item.getDocUNID());
                        Item newItem = null;
                        // Base type DATE is parsed as date-times, NUMBER as numbers and STRING as
                        // text. Any other type is saved unchanged.
                        switch (item.getBaseType()) {
                            case NItem.DATE:
                                // Each value is turned into a DateTime by the session, and the
                                // list replaces the item.
                                if (newValues == null || newValues.length == 0) newItem = doc.replaceItemValue(item.getName(), null);
                                Vector<DateTime> dates = new Vector<DateTime>();
                                for (String value : newValues)
                                    dates.add(session.createDateTime(value));
                                newItem = doc.replaceItemValue(item.getName(), dates);
                                break;
                            case NItem.NUMBER:
                                if (newValues == null || newValues.length == 0) newItem = doc.replaceItemValue(item.getName(), null);
                                Vector<Double> numbers = new Vector<Double>();
                                // Read in the format NItem.getStrings writes: the locale's
                                // grouping and decimal sign. The whole value must be a number.
                                NumberFormat format = NumberFormat.getNumberInstance();
                                for (String value : newValues) {
                                    // Trimming lets the user put spaces around "|"; with ","
                                    // grouping and "." decimal sign, " 1,234.5 " gives 1234.5,
                                    // while "12abc" stops at index 2 of 5 and is rejected.
                                    String text = value.trim();
                                    ParsePosition position = new ParsePosition(0);
                                    Number number = format.parse(text, position);
                                    if (number == null || position.getIndex() < text.length()) throw new NumberFormatException("For input string: \"" + value + "\"");
                                    numbers.add(number.doubleValue());
                                }
                                newItem = doc.replaceItemValue(item.getName(), numbers);
                                break;
                            case NItem.STRING:
                                // With no values the item is set to an empty string; otherwise it
                                // gets one text value per entry.
                                if (newValues == null || newValues.length == 0) {
                                    newItem = doc.replaceItemValue(item.getName(), "");
                                } else {
                                    newItem = doc.replaceItemValue(item.getName(), new Vector<String>(Arrays.asList(newValues)));
                                }

                                //special lotus notes type (in combination with text)
                                if (item.getType() == Item.AUTHORS) newItem.setAuthors(true);
                                // The rewritten item is given the original's AUTHORS, NAMES or
                                // READERS flag so it keeps its special meaning.
                                if (item.getType() == Item.NAMES) newItem.setNames(true);
                                if (item.getType() == Item.READERS) newItem.setReaders(true);

                                break;
                            default:
                                break;
                        }
                        // Saves with force set to true and no response document; items of other
                        // base types are left as they were but the document is still saved.
                        doc.save(true, false);
                    } catch (final Exception ex) {
                        // Any failure, including a number that does not parse, shows its message
                        // in the title area and returns CANCEL_STATUS, so the dialog stays open
                        // for correction.
                        Display.getDefault().asyncExec(new Runnable() {

                            public void run() {
                                setErrorMessage("An error occured during saving your changes: " + ex.getMessage());
                            }
                        });
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
            try {
                // Blocks the UI thread until the save ends; the error Runnable queued by asyncExec
                // only runs after this returns.
                job.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only a successful save closes the dialog.
            if (job.getResult() == Status.OK_STATUS) {
                close();
                super.buttonPressed(buttonId);
            }
        }

        if (buttonId == IDialogConstants.CANCEL_ID) {
            //do not save changes
            close();
            super.buttonPressed(buttonId);
        }


    }

    /**
     * close the shell
     */
    public boolean close() {
        // Disposes the title image before the shell closes.
        if (imageDialog != null) imageDialog.dispose();
        return super.close();
    }

}
