/*
 * Zip card of the window: a table over ZipTableModel plus the handlers for the Zip menu, the table
 * popup and file drops. Open loads an existing zip into the model; Extract runs a fresh ZipWorker
 * on a WorkerThread against that zip; New creates the output worker kept in archive, and Add or a
 * drop queues files onto it. Each started thread is registered with the frame, so closing the
 * window can ask first while one runs.
 */
package dordenex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import java.util.zip.ZipEntry;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * archive is set by New when its output is made, cleared by Open, and is the worker that files are
 * added to. Extraction uses its own worker each time.
 */
public final class ZipPanel extends JPanel implements ActionListener {
    private JTable table;
    private ZipTableModel model;
    private JScrollPane scrollPane;
    private ZipWorker archive;
    private ArchiveFileFilter fileFilter;
    /**
     * Thread last started to add files to archive; checked so that a second adding thread is not
     * started while this one still runs.
     */
    private WorkerThread task;
    /* Where status is sent */
    private SplitAndZip frame;

    /**
     * The popup's All and Selected items reuse the menu labels, so actionPerformed treats them
     * exactly like the Zip menu items.
     */
    private JPopupMenu popupMenu;

    ZipPanel(SplitAndZip frame) {
        this.frame = frame;
        model = new ZipTableModel();
        table = new JTable(model);
        scrollPane = new JScrollPane(table);
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        fileFilter = new ArchiveFileFilter();
        fileFilter.addExtensions(new String[]{"zip", "jar"});

        popupMenu = new JPopupMenu();
        JMenuItem allItem = new JMenuItem("All");
        JMenuItem selectedItem = new JMenuItem("Selected");
        popupMenu.add(allItem);
        popupMenu.add(selectedItem);
        allItem.addActionListener(this);
        selectedItem.addActionListener(this);

        TablePopupListener tpl = new TablePopupListener(this);
        table.addMouseListener(tpl);
        table.getTableHeader().addMouseListener(tpl);
        setDropTarget(new FileDropHandler(this).getDropTarget());
    }

    public final Vector getSelectedEntries() {
        ListSelectionModel selectionModel = table.getSelectionModel();
        Vector entries = new Vector();
        if (selectionModel.isSelectionEmpty())
            return entries;

        /* Single row when min and max are equal */
        int min = selectionModel.getMinSelectionIndex();
        int max = selectionModel.getMaxSelectionIndex();
        if (min == max) {
            entries.add(model.getEntry(min));
            return entries;
        }

        /* Loop through min and max, check selection
         * state and add selected index to vector */
        for (int i = min; i <= max; i++) {
            // With rows 2, 3 and 5 selected, the scan covers 2 to 5 and collects 2, 3 and 5,
            // skipping the unselected 4.
            if (selectionModel.isSelectedIndex(i)) {
                entries.add(model.getEntry(i));
            }
        }

        return entries;
    }

    /**
     * The extract-all worker calls this from its own thread when it runs.
     */
    public final Vector getAllEntries() {
        return this.model.getEntries();
    }

    /**
     * Called on the event thread by EntryUpdateTask, with add true, for each file as it is added.
     */
    protected final void updateEntry(ZipEntry entry, boolean add) {
        model.addEntry(entry, add);
    }
    protected final void closeArchive() {
        closeOpenArchive();
    }

    protected final void addFile(File f) {
        if (archive == null) {
            JOptionPane.showMessageDialog(this, "Create a new zip file and add files. You cannot add files to an existing zip file", "Cannot add file", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // hasEntry matches exact paths handed to queueFiles since the output was opened;
        // queueFiles itself also skips files already pending.
        if (archive.hasEntry(f.getPath())) {
            JOptionPane.showMessageDialog(frame, "Duplicate Entry not allowed", "Duplicate entry", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        archive.queueFiles(f);
        /* Start a worker unless one is already running */
        if (task == null || ! task.isRunning()) {
            task = new WorkerThread(archive);
            task.start();
            // Registering the thread lets confirmExit on the frame ask before closing while it
            // runs.
            frame.addTask(task);
        }
    }

    /* Closes the output of a zip being created */
    private void closeOpenArchive() {
        // The output is closed only if it exists, is still open and the table has rows;
        // closeStreams then clears the seen paths and marks the worker finished.
        if (archive != null &&
            ! archive.isFinished() &&
              model.getRowCount() > 0)
            archive.closeStreams();
    }

    protected final SplitAndZip getFrame() {
        return this.frame;
    }

    public final void actionPerformed(ActionEvent ae) {
        // Dispatches on the item's text, so menu bar and popup items with the same label share one
        // branch.
        String action = ((JMenuItem) ae.getSource()).getText();
        if (action.equals("Open")) {
            File f = FileChooserUtils.showFileChooser(this, 1, 0, fileFilter, 1, "Open Zip");
            if (f != null) {
                // Any zip still being written is closed before archive is dropped, and Add is then
                // refused until the next New.
                closeOpenArchive();
                archive = null;
                frame.showCard("ZIP");
                model.clearEntries();
                model.loadZip(f);
            }
        }
        else if (action.equals("All") || action.equals("Selected")) {
            if (model.getZipFile() == null) {
                JOptionPane.showMessageDialog(this.getParent(), "Please open a zip file before you can extract", "Open Zip file", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            else if (action.equals("Selected") && getSelectedEntries().size() < 1) {
                JOptionPane.showMessageDialog(this.getParent(), "Please select one or more files before you can extract", "File(s) not selected", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            File f = FileChooserUtils.showFileChooser(this, 1, 1, fileFilter, 2, "Extract");
            if (f != null) {
                // Each extraction gets a new worker; mode 4 takes every model entry and mode 2 the
                // selected rows, and the selection is read when the thread runs, not here.
                ZipWorker worker = new ZipWorker(this);
                worker.setZip(model.getZipFile());
                worker.setTarget(f);
                if (action.equals("All"))
                    worker.setMode(4);
                else
                    worker.setMode(2);

                WorkerThread wt = new WorkerThread(worker);
                wt.start();
                frame.addTask(wt);
            }
        }
        else if (action.equals("New")) {
            File f = FileChooserUtils.showFileChooser(this, 2, 0, fileFilter, 1, "New Zip");
            if (f != null) {
                if (! f.getName().endsWith(".zip") &&
                    ! f.getName().endsWith(".jar")) {
                    // A name without a .zip or .jar ending gets ".zip" added: "backup" becomes
                    // "backup.zip" and "data.tar" becomes "data.tar.zip"; the check is
                    // case-sensitive, so "A.ZIP" becomes "A.ZIP.zip".
                    f = new File(f.getParent() +
                        File.separator + f.getName() + ".zip");
                }

                /* Ask before overwriting an existing file */
                if (f.exists() &&
                    JOptionPane.showConfirmDialog(this.getParent(), "File " + f.getName() + " exists. Overwrite?", "Overwrite?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return;

                /* Clear the list of old entries and create a new worker */
                closeOpenArchive();
                frame.showCard("ZIP");
                model.clearEntries();
                model.fireTableDataChanged();
                // openOutput sets finished to false only when the stream opens, so the check below
                // tells a usable output from one that failed.
                archive = new ZipWorker(this);
                archive.setMode(1);
                archive.setTarget(f);
                archive.openOutput();
                // An output that could not be made takes no files.
                if (archive.isFinished()) archive = null;
            }
        }
        else if (action.equals("Add")) {
            // The same check as in addFile, made before the chooser so no file is picked for
            // nothing.
            if (archive == null) {
                JOptionPane.showMessageDialog(this, "Create a new zip file and add files. You cannot add files to an existing zip file", "Cannot add file", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
           
            File f = FileChooserUtils.showFileChooser(this, 1, 2, fileFilter, 2, "Add to Zip");
            if (f != null) {
                addFile(f);
            }
        }
    }

    // package accessors

    static ZipWorker getArchive(ZipPanel caller) {
        // These accessors give TablePopupListener the archive state, popup, table and model.
        return caller.archive;
    }

    /* Used by TablePopupListener */
    static JPopupMenu getPopupMenu(ZipPanel caller) {
        return caller.popupMenu;
    }
    /* Accessing the table and model */
    static JTable getTable(ZipPanel caller) {
        return caller.table;
    }
    static ZipTableModel getModel(ZipPanel caller) {
        return caller.model;
    }
}
