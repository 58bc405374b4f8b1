/*
 * Tests the zip card. The tests cover opening an archive into the table, sorting by header clicks,
 * extracting all or selected entries, creating a zip and adding files, folders and dropped files,
 * and refusing adds once an existing zip is opened. Each test uses a fresh frame and reaches the
 * panel, its table model and its table through static accessors on SplitAndZip and ZipPanel. Input
 * zips are built with ZipOutputStream, and finished zips are read with ZipFile and compared with
 * the source files under dir.
 */
package dordenex;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ZipTest {
    private static final String CANNOT_ADD =
        "Create a new zip file and add files. You cannot add files to an existing zip file";
    @TempDir
    File dir;
    private SplitAndZip frame;
    private ZipPanel panel;
    private ZipTableModel model;
    private JTable table;

    @BeforeEach
    void start() throws Exception {
        frame = Gui.start();
        panel = SplitAndZip.getZipPanel(frame);
        model = ZipPanel.getModel(panel);
        table = ZipPanel.getTable(panel);
    }

    @AfterEach
    void close() throws Exception {
        Gui.edt(frame::dispose);
    }

    /* Writes a zip of the named entries, each holding its own name; a name ending in "/" is a folder */
    private File zip(String name, String... entries) throws Exception {
        File f = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each file entry holds its own name in the platform charset, so "top.txt" holds 7
                // bytes, which the extract test checks as a length.
                if (!entry.endsWith("/")) out.write(entry.getBytes());
            }
        }
        return f;
    }

    private void menu(String... path) {
        Gui.click(Gui.item(frame, path));
    }

    private void open(File zip) throws Exception {
        menu("Zip", "Open");
        Gui.choose(zip);
        // Waiting for the panel to show means the open has switched to the zip card.
        Gui.waitFor(panel::isShowing);
    }

    private void create(String name) throws Exception {
        menu("Zip", "New");
        Gui.choose(new File(dir, name));
    }

    private void add(File f) throws Exception {
        menu("Zip", "Add");
        Gui.choose(f);
    }

    /**
     * Reads the model rather than the table view, so the order checked is the model's own row
     * order. Column 1 is the entry name and column 2 the shown type.
     */
    private List column(int column) {
        List values = new ArrayList();
        for (int row = 0; row < model.getRowCount(); row++)
            values.add(model.getValueAt(row, column));
        return values;
    }

    private void sortBy(int column) throws Exception {
        Gui.edt(() -> {
            // A single click two pixels inside the header cell sorts by that column. The tests
            // expect a second click to reverse the order.
            Rectangle r = table.getTableHeader().getHeaderRect(column);
            table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    private boolean popupShows() throws Exception {
        // A right-button press with popupTrigger set to true. The popup's visibility is read after
        // the press has been handled.
        Gui.edt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON3_DOWN_MASK, 2, 2, 1, true, MouseEvent.BUTTON3)));
        return ZipPanel.getPopupMenu(panel).isVisible();
    }

    /* The entry names of a finished zip, each checked against the bytes of the file under dir */
    private List entries(File zip) throws Exception {
        List names = new ArrayList();
        try (ZipFile z = new ZipFile(zip)) {
            for (Enumeration e = z.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // Each entry must match the file of the same relative name under dir, so this
                // works only for zips built from files in dir. The names are sorted for
                // comparison.
                assertArrayEquals(Gui.bytes(new File(dir, entry.getName())), z.getInputStream(entry).readAllBytes());
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void openListsFilesByNameAndHeaderClicksSortAndReverse() throws Exception {
        open(zip("a.zip", "b.txt", "dir/", "dir/c.md", "A.html"));
        // The folder entry dir/ is not listed, and the rows start in name order regardless of
        // case. A first click on column 4 gives another order, and a second click reverses it.
        assertEquals(List.of("A.html", "b.txt", "dir/c.md"), column(1));
        sortBy(4);
        assertEquals(List.of("b.txt", "A.html", "dir/c.md"), column(1));
        sortBy(4);
        assertEquals(List.of("dir/c.md", "A.html", "b.txt"), column(1));
    }

    @Test
    void typeHeaderGroupsEntriesByTheShownType() throws Exception {
        // The names mix missing extensions and the case-differing "dat" and "DAT". The test
        // requires only that the type column is in natural order with nulls first, then fully
        // reversed.
        open(zip("t.zip", "aa.txt", "bb", "cc.dat", "dd.log", "ee", "ff.DAT", "gg.md", "hh", "ii.txt", "j.md"));
        sortBy(2);
        List types = column(2);
        List sorted = new ArrayList(types);
        sorted.sort(Comparator.nullsFirst(Comparator.naturalOrder()));
        assertEquals(sorted, types);
        sortBy(2);
        Collections.reverse(sorted);
        assertEquals(sorted, column(2));
    }

    @Test
    void extractWritesAllOrSelectedEntriesInsideTheFolder() throws Exception {
        menu("Zip", "Extract", "All");
        // Extracting before any zip is open is refused. Choosing Selected with no rows selected is
        // refused with a different message.
        assertEquals("Please open a zip file before you can extract", Gui.answer(JOptionPane.OK_OPTION));
        open(zip("x.zip", "top.txt", "sub/deep.txt", "../evil.txt"));
        menu("Zip", "Extract", "Selected");
        assertEquals("Please select one or more files before you can extract", Gui.answer(JOptionPane.OK_OPTION));

        File all = new File(dir, "all");
        menu("Zip", "Extract", "All");
        Gui.choose(all);
        // top.txt holds its 7-byte name, and sub/deep.txt is written in a subfolder of the target.
        // The "../evil.txt" entry must not appear in dir, the folder above the target.
        Gui.waitFor(() -> new File(all, "top.txt").length() == 7 && Gui.status(frame).equals(" Completed 100%"));
        assertEquals("sub/deep.txt", new String(Gui.bytes(new File(all, "sub/deep.txt"))));
        assertFalse(new File(dir, "evil.txt").exists());

        File selected = new File(dir, "selected");
        // In name order the rows are ../evil.txt, sub/deep.txt and top.txt, since '.' sorts before
        // letters. Row 2 is therefore top.txt, the only file expected in selected.
        Gui.edt(() -> table.setRowSelectionInterval(2, 2));
        assertTrue(popupShows());
        Gui.click(Gui.find(ZipPanel.getPopupMenu(panel), JMenuItem.class, "Selected"));
        Gui.choose(selected);
        Gui.waitFor(() -> new File(selected, "top.txt").length() == 7);
        assertEquals(List.of("top.txt"), List.of(selected.list()));

        // A 100-byte random file is not a valid zip. After opening it, extraction is refused as if
        // no zip were open.
        open(Gui.file(dir, "bad.zip", 100));
        menu("Zip", "Extract", "All");
        assertEquals("Please open a zip file before you can extract", Gui.answer(JOptionPane.OK_OPTION));
    }

    /* Waits for the rows; addEntry holds the worker's lock until the last one is written */
    private void added(int rows) {
        Gui.waitFor(() -> model.getRowCount() == rows);
        // The empty block waits until the worker releases the archive's lock, then gives it back
        // at once.
        synchronized (ZipPanel.getArchive(panel)) {
        }
    }

    @Test
    void newAndAddWriteFilesAndFoldersIntoTheZip() throws Exception {
        // The zip is made inside a folder that does not exist, so afterwards Add still finds no
        // zip to add to.
        create("missing/made");
        menu("Zip", "Add");
        assertEquals(CANNOT_ADD, Gui.answer(JOptionPane.OK_OPTION));
        create("made");
        File made = new File(dir, "made.zip");
        assertTrue(made.exists());
        Gui.waitFor(panel::isShowing);

        File docs = new File(dir, "docs");
        // Adding the folder docs adds each file under it, nested ones included, named by its path
        // from docs. Together with a.txt that makes 5 rows.
        for (String name : new String[] { "a.txt", "README", "latest/notes.md", "x/mydocs.bin" })
            Gui.file(docs, name, 2000);
        File a = Gui.file(dir, "a.txt", 3000);
        add(a);
        add(docs);
        added(5);
        List names = List.of("a.txt", "docs/README", "docs/a.txt", "docs/latest/notes.md", "docs/x/mydocs.bin");
        List rows = column(1);
        Collections.sort(rows);
        assertEquals(names, rows);
        add(a);
        // Adding a.txt again is refused, because its entry name already exists.
        assertEquals("Duplicate Entry not allowed", Gui.answer(JOptionPane.OK_OPTION));

        create("made");
        // No and closing the dialog both leave made.zip intact, which is checked once other.zip
        // has been started. Yes overwrites it, and its length falls to 0.
        assertEquals("File made.zip exists. Overwrite?", Gui.answer(JOptionPane.NO_OPTION));
        create("made");
        assertEquals("File made.zip exists. Overwrite?", Gui.answer(JOptionPane.CLOSED_OPTION));
        create("other.zip");
        assertEquals(names, entries(made));
        assertTrue(new File(dir, "other.zip").exists());
        create("made");
        assertEquals("File made.zip exists. Overwrite?", Gui.answer(JOptionPane.YES_OPTION));
        Gui.waitFor(() -> made.length() == 0);
    }

    @Test
    void droppedFilesAreEachAddedOnce() throws Exception {
        create("dropped");
        File[] files = new File[20];
        List names = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            // Twenty 100-byte files, file00.txt to file19.txt. The two-digit names keep drop order
            // and name order the same, so each file must appear exactly once in that order.
            files[i] = Gui.file(dir, String.format("file%02d.txt", i), 100);
            names.add(files[i].getName());
        }
        Gui.drop(panel, files);
        added(files.length);
        assertEquals(names, column(1));
        create("next");
        assertEquals(names, entries(new File(dir, "dropped.zip")));
    }

    @Test
    void addAfterOpenIsRefusedAndThePopupShows() throws Exception {
        create("made");
        add(Gui.file(dir, "top.txt", 100));
        added(1);
        // Opening another zip leaves made.zip holding its one entry. The table then lists only the
        // opened zip's entry, and Add is refused.
        open(zip("x.zip", "in.txt"));
        assertEquals(List.of("top.txt"), entries(new File(dir, "made.zip")));
        menu("Zip", "Add");
        assertEquals(CANNOT_ADD, Gui.answer(JOptionPane.OK_OPTION));
        assertEquals(List.of("in.txt"), column(1));
        assertTrue(popupShows());
    }
}
