/*
 * Test helpers that drive the application's Swing window from a JUnit thread. start builds and
 * shows the frame on the event thread, and clicks and drops are queued with invokeLater so that a
 * modal dialog they open cannot block the test. dialog and waitFor poll Window.getWindows until
 * that dialog shows. choose and answer then act on the file chooser or option pane inside it, and
 * both end with a pass through the event queue. Smaller helpers write seeded random files, read
 * files back, read the status label and fake a file drop.
 */
package dordenex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.fail;

/* Drives the program's window as a user would: menu items, file choosers, message dialogs, drops */
final class Gui {
    private Gui() {
    }

    static SplitAndZip start() throws Exception {
        // A one-element array lets the lambda hand the frame back. invokeAndWait returns only
        // after the lambda has run, so frame[0] is already set when it is read.
        SplitAndZip[] frame = new SplitAndZip[1];
        edt(() -> {
            frame[0] = new SplitAndZip();
            frame[0].setVisible(true);
        });
        return frame[0];
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /* Clicks later, so a modal dialog that the click opens does not block the test */
    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Walks the menu path. The first name is searched in the menu bar, and each later name in the
     * popup menu of the item found before it, so every name but the last must be a JMenu. For
     * example, ("Zip", "Extract", "All") finds Zip in the bar, then Extract in Zip's popup, then
     * All in Extract's popup.
     */
    static JMenuItem item(SplitAndZip frame, String... path) {
        Container c = frame.getJMenuBar();
        JMenuItem item = null;
        for (String name : path) {
            if (item != null) c = ((JMenu) item).getPopupMenu();
            item = find(c, JMenuItem.class, name);
        }
        return item;
    }

    /* Picks f in the open file chooser and approves it */
    static void choose(File f) throws Exception {
        // The chooser is found inside whichever dialog shows first, and dialog waits for one to
        // appear.
        JFileChooser chooser = find(dialog(), JFileChooser.class, null);
        edt(() -> {
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        });
        /* Lets the chosen file's action run, up to any dialog it opens */
        edt(() -> { });
    }

    /* Answers the open message or confirm dialog and returns its message */
    static String answer(int option) throws Exception {
        // setValue makes the pane's dialog close and return option, as a button press would. The
        // message is read afterwards from the pane object.
        JOptionPane pane = find(dialog(), JOptionPane.class, null);
        edt(() -> pane.setValue(option));
        return String.valueOf(pane.getMessage());
    }

    static JDialog dialog() {
        waitFor(() -> showingDialog() != null);
        return showingDialog();
    }

    static JDialog showingDialog() {
        // Hidden or disposed dialogs that are still listed by Window.getWindows are skipped. The
        // first showing JDialog is returned.
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
        return null;
    }

    /* The first component of the type, and with the text when one is given */
    static <T> T find(Container c, Class<T> type, String text) {
        // Depth-first search: each child is checked before its own descendants. With a non-null
        // text, only buttons and labels can match. With null, the type alone decides.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null
                || child instanceof AbstractButton && ((AbstractButton) child).getText().equals(text)
                || child instanceof JLabel && ((JLabel) child).getText().equals(text)))
                return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static File file(File dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable, so files of equal size get identical
        // bytes.
        new Random(size).nextBytes(data);
        File f = new File(dir, name);
        // mkdirs creates the subfolders needed by names such as "latest/notes.md".
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    static String status(SplitAndZip frame) {
        // Reads the first JLabel inside the StatusPanel. Its text keeps its leading space, for
        // example " Completed 100%".
        return find(find(frame.getContentPane(), StatusPanel.class, null), JLabel.class, null).getText();
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms from the test thread and fails the test after about 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /* Drops the files on the component's drop target, as the window does when files are dragged in */
    static void drop(Component target, File... files) throws Exception {
        // The fake transfer offers only the file-list flavour and returns these files whatever
        // flavour is requested.
        List list = List.of(files);
        Transferable t = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }
            public Object getTransferData(DataFlavor flavor) {
                return list;
            }
        };
        // Overriding getCurrentDataFlavors and getTransferable makes the target's drop listener
        // read the fake transfer instead of a real drag session. The component must already have a
        // DropTarget.
        DropTargetDropEvent event = new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(),
            new Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public DataFlavor[] getCurrentDataFlavors() {
                return t.getTransferDataFlavors();
            }
            public Transferable getTransferable() {
                return t;
            }
        };
        SwingUtilities.invokeLater(() -> target.getDropTarget().drop(event));
    }
}
