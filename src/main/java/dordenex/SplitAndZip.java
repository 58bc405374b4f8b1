package dordenex;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

// Main Container / Frame
public class SplitAndZip extends JFrame implements ActionListener {
    private JMenuItem newItem;
    private JMenuItem addItem;
    private JMenuItem openItem;
    private JMenuItem allItem;
    private JMenuItem selectedItem;
    private JMenuItem sliceItem;
    private JMenuItem joinItem;
    private JMenuItem aboutItem;
    private ZipPanel zipPanel;
    private FileSplitPanel splitPanel;
    private InfoPanel infoPanel;
    private JPanel cardPanel;

    private CardLayout cardLayout;
    private String currentCard;
    private StatusPanel statusPanel;
    private ProgressStatus progress;
    private Vector tasks;

    public SplitAndZip() {
        /* Set frame size and Center the window */
        setSize(550, 450);
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
        // Must follow setSize, since getWidth and getHeight read the size just set. On a 1920x1080
        // screen the 550x450 frame lands at (685, 315).
        setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2);

        /*
         * Create 3 outer edges which are used to space and align
         * the card layout in Center.
         */
        getContentPane().add(new JPanel(), BorderLayout.EAST);
        getContentPane().add(new JPanel(), BorderLayout.NORTH);
        getContentPane().add(new JPanel(), BorderLayout.WEST);

        /* Status panel at the bottom */
        statusPanel = new StatusPanel();
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        progress = new ProgressStatus();
        progress.setListener(statusPanel);

        /* Center and switch panels */
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        getContentPane().add(cardPanel, BorderLayout.CENTER);
        infoPanel = new InfoPanel();
        splitPanel = new FileSplitPanel();
        // The panel keeps the frame so its workers can report through updateProgress.
        zipPanel = new ZipPanel(this);
        // CardLayout shows the first card added, so this name must match "Info"; showCard compares
        // against it.
        currentCard = "Info";

        cardPanel.add(infoPanel, "Info");
        cardPanel.add(splitPanel, "Split");
        cardPanel.add(zipPanel, "ZIP");

        /* Add a menubar and other menuitems */
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu splitMenu = new JMenu("Split");
        mb.add(splitMenu);

        sliceItem = new JMenuItem("Slice", KeyEvent.VK_L);
        splitMenu.add(sliceItem);
        sliceItem.addActionListener(splitPanel);
        joinItem = new JMenuItem("Join", KeyEvent.VK_J);
        splitMenu.add(joinItem);
        joinItem.addActionListener(splitPanel);

        JMenu zipMenu = new JMenu("Zip");
        mb.add(zipMenu);

        openItem = new JMenuItem("Open", KeyEvent.VK_O);
        zipMenu.add(openItem);
        JMenu extractMenu = new JMenu("Extract");
        zipMenu.add(extractMenu);
        allItem = new JMenuItem("All");
        extractMenu.add(allItem);
        selectedItem = new JMenuItem("Selected");
        extractMenu.add(selectedItem);
        zipMenu.addSeparator();
        newItem = new JMenuItem("New", KeyEvent.VK_N);
        zipMenu.add(newItem);
        addItem = new JMenuItem("Add", KeyEvent.VK_A);
        zipMenu.add(addItem);

        /* Handle ZIP menu items within zipPanel */
        openItem.addActionListener(zipPanel);
        newItem.addActionListener(zipPanel);
        allItem.addActionListener(zipPanel);
        selectedItem.addActionListener(zipPanel);
        addItem.addActionListener(zipPanel);

        /*
         * Align the Help menu to the right by filling the space
         * with glue and then adding extra space with a rigid area.
         */
        JMenu helpMenu = new JMenu("Help");
        aboutItem = new JMenuItem("About");
        helpMenu.add(aboutItem);
        mb.add(Box.createHorizontalGlue());
        mb.add(helpMenu);
        mb.add(Box.createRigidArea(new Dimension(30, 0)));
        aboutItem.addActionListener(this);
        tasks = new Vector();

        /* Closing is left to the window listener */
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingHandler(this));
    }

    /**
     * Does nothing when the requested card is already showing. Card names are "Info", "Split" and
     * "ZIP".
     */
    public final void showCard(String cardName) {
        if (!currentCard.equals(cardName)) {
            cardLayout.show(cardPanel, cardName);
            currentCard = cardName;
        }
    }

    /*
     * Allow tasks like split & zip to provide feedback. The
     * status is pushed to the status panel on the EDT.
     */
    protected final boolean updateProgress(String message,
                                           long total, long progress) {
        // Passing -1 for both total and progress marks the status as not running, so only the
        // message is shown.
        this.progress.setRunning((total != -1 || progress != -1));
        this.progress.update(message, total, progress);
        // The same ProgressStatus instance is queued every time, so a run may show values newer
        // than the call that queued it.
        EventQueue.invokeLater(this.progress);

        return true;
    }
    protected final void addTask(Object task) {
        // Adding a task twice is ignored; contains compares with equals.
        if (this.tasks.contains(task))
            return;
        this.tasks.add(task);
    }

    /* The About item switches to the Info card */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == aboutItem)
            showCard("Info");
    }

    public static void main(String[] args) {
        SplitAndZip splitAndZip = new SplitAndZip();
        splitAndZip.setTitle("Split And Zip");
        splitAndZip.setVisible(true);
    }


    // package accessors //

    static ZipPanel getZipPanel(SplitAndZip caller) {
        return caller.zipPanel;
    }

    /* Drops finished tasks and asks before closing while any is running */
    static boolean confirmExit(SplitAndZip owner) {
        // Walks backwards so a removal does not shift the indices still to visit. Every task must
        // be a WorkerThread or the cast fails.
        for (int i = owner.tasks.size() - 1; i >= 0; i--) {
            WorkerThread wt = (WorkerThread) owner.tasks.get(i);
            if (! wt.isRunning()) owner.tasks.remove(wt);
        }

        // The dialog appears only while a task is running. Only an explicit Yes closes the window;
        // closing the dialog counts as No.
        if (owner.tasks.size() > 0 &&
            JOptionPane.showConfirmDialog(owner,
                "A task is running. Terminate?", "Work in progress",
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return false;
        return true;
    }
}
