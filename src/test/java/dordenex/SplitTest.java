/*
 * Tests the Split card. The tests cover opening a file by button or by drop, the checks on slice
 * mode, unit and value before a split, the slice files a split writes, and how Join rebuilds the
 * file from its _prop file. Before each test a fresh frame is built, the two combo boxes beside
 * the slice field are collected, and the Slice menu item shows the card. The frame is disposed
 * after each test.
 */
package dordenex;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SplitTest {
    @TempDir
    File dir;
    private SplitAndZip frame;
    private FileSplitPanel panel;
    private JTextField field;
    /**
     * Filled in the order the combo boxes appear beside the slice field. Index 0 is the mode (Size
     * or Number) and index 1 is the unit (Kb or Mb), as split() uses them.
     */
    private List combos = new ArrayList();

    @BeforeEach
    void showSplitCard() throws Exception {
        frame = Gui.start();
        panel = Gui.find(frame.getContentPane(), FileSplitPanel.class, null);
        field = FileSplitPanel.getSliceField(panel);
        for (Component c : field.getParent().getComponents())
            if (c instanceof JComboBox) combos.add(c);
        Gui.click(Gui.item(frame, "Split", "Slice"));
        Gui.waitFor(panel::isShowing);
    }

    @AfterEach
    void close() throws Exception {
        Gui.edt(frame::dispose);
    }

    /* Opens f with the Open button; returns the refusal, or null when it is loaded */
    private String open(File f) throws Exception {
        Gui.click(Gui.find(panel, JButton.class, "Open"));
        Gui.choose(f);
        // choose has already let the chosen file's action run, so a refusal dialog is showing by
        // now if there is one. It is dismissed with OK and its text returned.
        return Gui.showingDialog() == null ? null : Gui.answer(JOptionPane.OK_OPTION);
    }

    private void split(String mode, String unit, String value) throws Exception {
        // Mode, unit and value are set together on the event thread. The Split click is
        // asynchronous, so callers read the outcome through Gui.answer or Gui.choose.
        Gui.edt(() -> {
            ((JComboBox) combos.get(0)).setSelectedItem(mode);
            ((JComboBox) combos.get(1)).setSelectedItem(unit);
            field.setText(value);
        });
        Gui.click(Gui.find(panel, JButton.class, "Split"));
    }

    @Test
    void openShowsFileInfoAndRefusesFolderAndSmallFile() throws Exception {
        assertEquals("Please select a file, not a folder!", open(dir));
        // The sizes straddle the 500 Kb limit. 500 * 1024 - 1 bytes is refused, while exactly 500
        // * 1024 loads and shows as "500 Kb 0 bytes".
        assertEquals("File size < 500 Kb is not acceptable.", open(Gui.file(dir, "small", 500 * 1024 - 1)));
        File big = Gui.file(dir, "big", 500 * 1024);
        assertNull(open(big));
        assertNotNull(Gui.find(panel, JLabel.class, "Location: " + big));
        assertNotNull(Gui.find(panel, JLabel.class, "Size: 500 Kb 0 bytes"));
        assertNotNull(Gui.find(panel, JLabel.class,
            "Last Modified: " + FileChooserUtils.formatDateTime(big.lastModified(), " ")));

        File dropped = Gui.file(dir, "dropped", 600 * 1024);
        Gui.drop(panel, dropped);
        // The drop is asynchronous, so the label for the new location is polled for.
        Gui.waitFor(() -> Gui.find(panel, JLabel.class, "Location: " + dropped) != null);
    }

    @Test
    void splitRefusesMissingFileAndBadValuesAndTakesDigitsOnly() throws Exception {
        // The first Split runs with no file loaded. Every later check runs against a loaded 600 Kb
        // file.
        split("Size", "Kb", "100");
        assertEquals("Please open a file, then use Split", Gui.answer(JOptionPane.OK_OPTION));
        open(Gui.file(dir, "big", 600 * 1024));
        split("Size", "Kb", " ");
        assertEquals("Please enter a value for Slice Size", Gui.answer(JOptionPane.OK_OPTION));
        split("Number", "Kb", "1");
        assertEquals("Minimum value for \"No. of Slice\" is 2", Gui.answer(JOptionPane.OK_OPTION));
        // In Number mode the unit combo is disabled.
        assertFalse(((JComboBox) combos.get(1)).isEnabled());
        // Seven slices of 600 Kb would be about 85.7 Kb each, which is under the 100 Kb minimum,
        // so this is refused.
        split("Number", "Kb", "7");
        assertEquals("Invalid Slice Number. Minimum Slice Size is 100 Kb", Gui.answer(JOptionPane.OK_OPTION));
        split("Size", "Kb", "0");
        assertEquals("Invalid Slice Size. Minimum Slice Size is 100 Kb", Gui.answer(JOptionPane.OK_OPTION));
        // 4096 Mb passes every check and opens the output chooser, which is cancelled at once.
        split("Size", "Mb", "4096");
        Gui.edt(Gui.find(Gui.dialog(), JFileChooser.class, null)::cancelSelection);

        // Typed key events go through the field's key handling, which setText skips. Only the
        // digits survive, so "4a.2" becomes "42".
        Gui.edt(() -> {
            field.setText("");
            for (char c : "4a.2".toCharArray())
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        });
        assertEquals("42", field.getText());
    }

    @Test
    void splitWritesSlicesAndJoinRebuildsTheFile() throws Exception {
        // For a 2560 Kb file: 500 Kb slices give five full slices plus one of 60 Kb (6). 1 Mb
        // slices give 1024, 1024 and 512 Kb (3). Number 2 gives two slices of 1280 Kb.
        File big = Gui.file(dir, "big", 2560 * 1024);
        String[][] runs = { { "Size", "Kb", "500", "6" }, { "Size", "Mb", "1", "3" }, { "Number", "Kb", "2", "2" } };
        File out = null;
        for (String[] run : runs) {
            // Each run writes into its own folder, such as SizeKb. out keeps the last one,
            // NumberKb, for the joins below.
            out = new File(dir, run[0] + run[1]);
            out.mkdir();
            open(big);
            split(run[0], run[1], run[2]);
            Gui.choose(out);
            File prop = new File(out, "big_prop");
            // The split writes big_prop beside slices big1, big2 and so on. Both that file and the
            // final status are awaited.
            Gui.waitFor(() -> prop.exists() && Gui.status(frame).equals(" Completed !!! 100%"));
            ByteArrayOutputStream slices = new ByteArrayOutputStream();
            int count = Integer.parseInt(run[3]);
            // Slices 1 to count, concatenated, must equal the original, and no slice count + 1 may
            // exist.
            for (int i = 1; i <= count; i++)
                slices.write(Gui.bytes(new File(out, "big" + i)));
            assertFalse(new File(out, "big" + (count + 1)).exists());
            assertArrayEquals(Gui.bytes(big), slices.toByteArray());
        }

        // Join writes the rebuilt file as big in the _prop file's folder. Its length is polled
        // until the write is complete.
        Gui.click(Gui.item(frame, "Split", "Join"));
        Gui.choose(new File(out, "big_prop"));
        File joined = new File(out, "big");
        Gui.waitFor(() -> joined.length() == big.length());
        assertArrayEquals(Gui.bytes(big), Gui.bytes(joined));

        /* A stored name with a folder in it is still joined beside the _prop file */
        SliceProperties props = new SliceProperties();
        // Length and count 2 match the Number run whose slices sit in out. Only the stored name
        // differs from what the split wrote.
        props.setName("../big");
        props.setLength(big.length());
        props.setCount(2);
        File other = new File(out, "other_prop");
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(other))) {
            o.writeObject(props);
        }
        // Deleting the earlier result makes the length poll wait for this join's output.
        joined.delete();
        Gui.click(Gui.item(frame, "Split", "Join"));
        Gui.choose(other);
        Gui.waitFor(() -> joined.length() == big.length());
        assertArrayEquals(Gui.bytes(big), Gui.bytes(joined));

        Gui.click(Gui.item(frame, "Split", "Join"));
        // A chosen file whose name does not end in _prop is refused with a message.
        Gui.choose(big);
        assertEquals("Select file ends with \"_prop\" created using Split.", Gui.answer(JOptionPane.OK_OPTION));
    }

    @Test
    void joinChooserOffersThePropFilter() throws Exception {
        Gui.click(Gui.item(frame, "Split", "Join"));
        JFileChooser chooser = Gui.find(Gui.dialog(), JFileChooser.class, null);
        List descriptions = new ArrayList();
        for (FileFilter filter : chooser.getChoosableFileFilters())
            descriptions.add(filter.getDescription());
        // The chooser is cancelled before the assertion, so a failure does not leave a modal
        // dialog open.
        Gui.edt(chooser::cancelSelection);
        assertTrue(descriptions.contains("Split Property File"), descriptions.toString());
    }
}
