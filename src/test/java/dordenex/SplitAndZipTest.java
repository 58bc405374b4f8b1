/*
 * Tests the window as a whole. One test checks that it opens on the info card with the expected
 * menus. The other checks that closing while background work runs asks for confirmation, and that
 * refusing leaves a running split and an open zip both working. Each test gets a fresh frame and a
 * temporary folder, and the frame is disposed afterwards.
 */
package dordenex;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class SplitAndZipTest {
    @TempDir
    File dir;
    private SplitAndZip frame;

    @BeforeEach
    void start() throws Exception {
        frame = Gui.start();
    }

    @AfterEach
    void close() throws Exception {
        Gui.edt(frame::dispose);
    }

    @Test
    void opensOnInfoCardWithMenusAndAboutShowsItAgain() throws Exception {
        JMenuBar bar = frame.getJMenuBar();
        // JMenuBar.getMenu returns null for a bar component that is not a JMenu, so such entries
        // are skipped.
        List menus = new ArrayList();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i) != null) menus.add(bar.getMenu(i).getText());
        assertEquals(List.of("Split", "Zip", "Help"), menus);
        // The path joined with " > " names the missing item in the failure message.
        String[][] items = { { "Split", "Slice" }, { "Split", "Join" }, { "Zip", "Open" }, { "Zip", "Extract", "All" },
            { "Zip", "Extract", "Selected" }, { "Zip", "New" }, { "Zip", "Add" }, { "Help", "About" } };
        for (String[] path : items)
            assertNotNull(Gui.item(frame, path), String.join(" > ", path));

        InfoPanel info = Gui.find(frame.getContentPane(), InfoPanel.class, null);
        assertTrue(info.isVisible());
        // Slice hides the info card and About shows it again. Both changes are made on the event
        // thread, so each one is polled for.
        Gui.click(Gui.item(frame, "Split", "Slice"));
        Gui.waitFor(() -> !info.isVisible());
        Gui.click(Gui.item(frame, "Help", "About"));
        Gui.waitFor(info::isVisible);
    }

    @Test
    void closingAsksWhileATaskRunsAndNoKeepsTheWorkGoing() throws Exception {
        File a = Gui.file(dir, "a.txt", 3000);
        // First an open zip is built: New creates made.zip, and Add puts a.txt into it, with the
        // status reading " Completed 100%" when done.
        Gui.click(Gui.item(frame, "Zip", "New"));
        Gui.choose(new File(dir, "made"));
        Gui.click(Gui.item(frame, "Zip", "Add"));
        Gui.choose(a);
        Gui.waitFor(() -> Gui.status(frame).equals(" Completed 100%"));

        /* A split whose first slice is a pipe runs until the pipe is read */
        File big = Gui.file(dir, "big", 600 * 1024);
        File out = new File(dir, "out");
        out.mkdir();
        File pipe = new File(out, "big1");
        // The pipe takes the name big1, the name the split gives its first slice. Writing to it
        // blocks until a reader opens it. The mkfifo command must be available.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        FileSplitPanel split = Gui.find(frame.getContentPane(), FileSplitPanel.class, null);
        Gui.click(Gui.find(split, JButton.class, "Open"));
        Gui.choose(big);
        // With 300 in the default unit, the 600 Kb file splits into two slices. The 300 * 1024
        // bytes read from the pipe below show that the unit is Kb.
        Gui.edt(() -> FileSplitPanel.getSliceField(split).setText("300"));
        Gui.click(Gui.find(split, JButton.class, "Split"));
        Gui.choose(out);

        for (int option : new int[] { JOptionPane.CLOSED_OPTION, JOptionPane.NO_OPTION }) {
            // WINDOW_CLOSING is posted later so the confirm dialog it opens does not block this
            // thread. Closing the dialog and answering No must each leave the frame displayable.
            SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
            assertEquals("A task is running. Terminate?", Gui.answer(option));
            // Empties the event queue, so any dispose the answer might cause has happened before
            // the frame is checked.
            Gui.edt(() -> { });
            assertTrue(frame.isDisplayable());
        }
        /* The zip stays open for more files */
        File b = Gui.file(dir, "b.txt", 3000);
        Gui.click(Gui.item(frame, "Zip", "Add"));
        Gui.choose(b);
        ZipPanel panel = SplitAndZip.getZipPanel(frame);
        // Two rows show that b.txt was added while the split was still blocked on the pipe. The
        // empty synchronized block then waits until the adding worker releases the archive's lock.
        Gui.waitFor(() -> ZipPanel.getModel(panel).getRowCount() == 2);
        synchronized (ZipPanel.getArchive(panel)) {
        }
        try (FileInputStream in = new FileInputStream(pipe)) {
            // Reading the pipe to its end lets the split finish. The first slice must be exactly
            // 300 Kb.
            assertEquals(300 * 1024, in.transferTo(OutputStream.nullOutputStream()));
        }
        Gui.waitFor(() -> Gui.status(frame).equals(" Completed !!! 100%"));
        Gui.click(Gui.item(frame, "Zip", "New"));
        Gui.choose(new File(dir, "next"));
        // After a new zip is started, made.zip is read back, and both entries must match their
        // source files byte for byte.
        try (ZipFile zip = new ZipFile(new File(dir, "made.zip"))) {
            assertArrayEquals(Gui.bytes(a), zip.getInputStream(zip.getEntry("a.txt")).readAllBytes());
            assertArrayEquals(Gui.bytes(b), zip.getInputStream(zip.getEntry("b.txt")).readAllBytes());
        }
    }
}
