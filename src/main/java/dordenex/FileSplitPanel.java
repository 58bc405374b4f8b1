/*
 * Builds the Swing panel where the user opens a file, chooses to split it by slice size (Kb or Mb)
 * or by slice count, and starts the split; it also handles the "Slice" and "Join" menu commands.
 * The constructor lays out three sub-panels and registers this panel as the action listener of
 * both buttons and the mode combo. loadFile checks a file and stores a fresh SliceJoinJob in
 * splitJob. The split branch of actionPerformed validates the input, works out the slice count and
 * asks for a target. It then hands the job to a WorkerThread registered with the SplitAndZip
 * ancestor and clears splitJob, so another file has to be loaded before the next split.
 */
package dordenex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * To select a file to split and set split mode options.
 *
 */
public final class FileSplitPanel extends JPanel implements ActionListener {
    private javax.swing.JTextField sliceField;
    private javax.swing.JButton openButton;
    private javax.swing.JButton splitButton;
    private javax.swing.JLabel locationLabel;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JLabel modifiedLabel;
    /**
     * Job for the currently loaded file: null until loadFile accepts a file, and null again once a
     * split has been handed to a worker thread.
     */
    private SliceJoinJob splitJob;
    /**
     * Set up with the "_prop" extension in the constructor and passed to every file chooser call
     * in this panel.
     */
    private ArchiveFileFilter extensionFilter;
    /**
     * Holds the items "Size" and "Number"; actionPerformed branches on the text "Size", so
     * renaming an item changes the behaviour.
     */
    private javax.swing.JComboBox modeCombo;
    /**
     * Only read when the mode is "Size": "Kb" (matched ignoring case) selects 1024-byte units, and
     * anything else selects 1024 * 1024.
     */
    private javax.swing.JComboBox unitCombo;

    /** Creates a new instance of FileSplitPanel */
    public FileSplitPanel() {
        setLayout(new javax.swing.BoxLayout(this,
                javax.swing.BoxLayout.Y_AXIS));
        setBorder(javax.swing.BorderFactory.createBevelBorder(
                javax.swing.border.BevelBorder.LOWERED));

        JPanel openPanel = new javax.swing.JPanel();
        openPanel.setLayout(new javax.swing.BoxLayout(openPanel,
                javax.swing.BoxLayout.X_AXIS));
        openPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel filePanel = new javax.swing.JPanel();
        filePanel.setLayout(new javax.swing.BoxLayout(filePanel,
                javax.swing.BoxLayout.Y_AXIS));
        filePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel slicePanel = new javax.swing.JPanel();
        slicePanel.setLayout(new javax.swing.BoxLayout(slicePanel,
                javax.swing.BoxLayout.X_AXIS));
        slicePanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        sliceField = new javax.swing.JTextField("");
        openButton = new javax.swing.JButton("Open");
        splitButton = new javax.swing.JButton("Split");
        locationLabel = new javax.swing.JLabel("Location: ");
        sizeLabel = new javax.swing.JLabel("Size: ");
        modifiedLabel = new javax.swing.JLabel("Last Modified: ");
        modeCombo = new javax.swing.JComboBox();
        modeCombo.addItem("Size");
        modeCombo.addItem("Number");
        unitCombo = new javax.swing.JComboBox();
        unitCombo.addItem("Kb");
        unitCombo.addItem("Mb");

        openPanel.add(Box.createRigidArea(new Dimension(25, 1)));
        openPanel.add(new javax.swing.JLabel("Open a file to Split"));
        openPanel.add(Box.createRigidArea(new Dimension(40, 1)));
        openPanel.add(openButton);
        openPanel.add(Box.createHorizontalGlue());


        Dimension rigid = new Dimension(25, 1);
        filePanel.setBorder(
                javax.swing.BorderFactory.createTitledBorder("File Info"));
        filePanel.add(locationLabel);
        filePanel.add(Box.createRigidArea(rigid));
        filePanel.add(sizeLabel);
        filePanel.add(Box.createRigidArea(rigid));
        filePanel.add(modifiedLabel);
        filePanel.add(Box.createRigidArea(rigid));

        slicePanel.add(Box.createRigidArea(rigid));
        slicePanel.add(new javax.swing.JLabel("Split file by "));
        slicePanel.add(Box.createRigidArea(new Dimension(20, 1)));
        slicePanel.add(modeCombo);
        // Width is fixed at 110 and height at twice the font size, so a 12 point font gives 24
        // pixels; setting minimum, preferred and maximum alike keeps BoxLayout from stretching the
        // combo.
        modeCombo.setMinimumSize(new Dimension(110,
                modeCombo.getFont().getSize() << 1));
        modeCombo.setPreferredSize(new Dimension(110,
                modeCombo.getFont().getSize() << 1));
        modeCombo.setMaximumSize(new Dimension(110,
                modeCombo.getFont().getSize() << 1));

        slicePanel.add(Box.createRigidArea(rigid));
        // The same fixed sizing as the mode combo, at a width of 70.
        sliceField.setMinimumSize(new Dimension(70,
                sliceField.getFont().getSize() << 1));
        sliceField.setPreferredSize(new Dimension(70,
                sliceField.getFont().getSize() << 1));
        sliceField.setMaximumSize(new Dimension(70,
                sliceField.getFont().getSize() << 1));
        slicePanel.add(sliceField);
        slicePanel.add(Box.createRigidArea(rigid));
        slicePanel.add(unitCombo);
        unitCombo.setMinimumSize(new Dimension(70,
                unitCombo.getFont().getSize() << 1));
        unitCombo.setPreferredSize(new Dimension(70,
                unitCombo.getFont().getSize() << 1));
        unitCombo.setMaximumSize(new Dimension(70,
                unitCombo.getFont().getSize() << 1));

        slicePanel.add(javax.swing.Box.createHorizontalGlue());
        slicePanel.add(splitButton);
        slicePanel.add(javax.swing.Box.createRigidArea(new Dimension(35, 5)));

        add(Box.createRigidArea(new Dimension(25, 25)));
        add(openPanel);
        add(Box.createRigidArea(new Dimension(25, 25)));
        add(slicePanel);
        add(Box.createRigidArea(new Dimension(25, 25)));
        add(filePanel);


        // One filter instance serves the Join, Open and Split choosers alike.
        extensionFilter = new ArchiveFileFilter();
        String[] extensions = { "_prop" };
        extensionFilter.addExtensions(extensions);
        openButton.addActionListener(this);
        splitButton.addActionListener(this);

        // The adapter is built with this panel and can reach the value field through the static
        // getSliceField accessor.
        DigitOnlyKeyAdapter key = new DigitOnlyKeyAdapter(this);
        sliceField.addKeyListener(key);
        modeCombo.addActionListener(this);
        // Installs the drop target built by FileDropHandler for this panel.
        setDropTarget(new FileDropHandler(this).getDropTarget());
    }

    /**
     * Find parent which is an instance of SplitAndZip frame.
     */
    protected Component findAncestor(Component c) {
        // Recurses up the parent chain, so this panel is expected to sit somewhere inside a
        // SplitAndZip frame when a menu command or task needs it.
        if(c instanceof SplitAndZip) {
            return c;
        }
        return findAncestor(c.getParent());
    }

    /**
     * Implements Action events.
     */
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        // Menu items are told apart by their label text, not by identity, so the labels "Slice"
        // and "Join" must match exactly.
        if(source instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) source;
            String command = item.getText();
            if(command.equals("Slice")) {
                ((SplitAndZip) findAncestor(this)).showCard("Split");
                return;
            }
            else if(command.equals("Join")) {
                File file = FileChooserUtils.showFileChooser(
                        this, 1,
                        0,
                        extensionFilter, 1,
                        "Join");
                if(file != null) {
                    // The join has a job of its own, so a file loaded for Split stays loaded. It is
                    // created before the file is validated.
                    SliceJoinJob joinJob = new SliceJoinJob(this);
                    if(!SliceJoinJob.isValidPropertyFile(file)) {
                        javax.swing.JOptionPane.showMessageDialog(getParent(),
                                "Select file ends with \"_prop\" created using Split.",
                                "Improper file",
                                javax.swing.JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    joinJob.setSource(file);
                    // Join jobs get mode 2, while the split path below sets mode 1 on its job.
                    joinJob.setMode(2);

                    /**Starts a new thread*/
                    WorkerThread thread = new WorkerThread(joinJob);
                    // The thread is started first and then registered with the frame's task list.
                    thread.start();
                    ((SplitAndZip) findAncestor(this)).addTask(thread);

                    return;
                }
            }
        }

        else if(source == openButton) {
            File file = FileChooserUtils.showFileChooser(
                    this, 1,
                    0,
                    extensionFilter, 2,
                    "Open to Split");
            if(file != null) {
                loadFile(file);
                return;
            }
        }

        else if(source == splitButton) {
            // The combo item is turned into text so it can be compared with "Size" in each check
            // below.
            String choice = String.valueOf(modeCombo.getSelectedItem());

            //check of archive and split mode
            String errorMessage = null;

            //check of archive
            if(splitJob == null) {
                errorMessage = "Please open a file, then use Split";
                javax.swing.JOptionPane.showMessageDialog(getParent(),
                        errorMessage,
                        "File to Split missing",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);
                openButton.requestFocus();
                return;
            }

            /**ckeck of split mode*/
            String test = sliceField.getText();
            // Blank input is caught here, before any Integer.parseInt call on the field.
            if(test.trim().length() < 1) {
                errorMessage = "Please enter a value for Slice " + choice;
                javax.swing.JOptionPane.showMessageDialog(getParent(),
                        errorMessage,
                        "Missing value",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);
                sliceField.requestFocus();
                return;
            }
            // The minimum of 2 applies only in Number mode; in Size mode the limit comes from the
            // 100 Kb slice check further down.
            if(Integer.parseInt(sliceField.getText()) < 2 &&
                    !(choice.equals("Size"))) {
                errorMessage = "Minimum value for \"No. of Slice\" is 2";
                javax.swing.JOptionPane.showMessageDialog(getParent(),
                        errorMessage,
                        "Small value",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);
                sliceField.requestFocus();
                return;
            }
            //if slice size given, splitNumber should be calculated
            long fileSize = splitJob.getSource().length();
            int splitValue = Integer.parseInt(sliceField.getText());
            int splitNumber = 0;
            if(choice.equals("Size")) {
                int unit = 1024;
                if(String.valueOf(unitCombo.getSelectedItem()).
                        equalsIgnoreCase("kb")) {
                    unit = 1024;
                } else {
                    unit = 1024 * 1024;
                }
                // This is a ceiling division: a partly filled last slice counts as one more. For
                // example, a 1050000 byte file with 500 Kb slices gives 512000 byte units, 1050000
                // / 512000 = 2, and the remainder is non-zero, so the result is 3. A value of 0 counts
                // as 1 byte, which the 100 Kb check below refuses.
                splitNumber = (int)(fileSize /Math.max(1L, (long) splitValue * unit)) +
                        (fileSize % Math.max(1L, (long) splitValue * unit) == 0 ? 0 : 1);
                //if does not make complete split then add 1
            } else {
                // In Number mode the entered value is used directly as the slice count.
                splitNumber = Integer.parseInt(sliceField.getText());
            }
            // Integer division gives the average slice size; for example, 1050000 bytes in 3
            // slices gives 350000, which passes the 102400 byte minimum, while 1500000 bytes in 20
            // slices gives 75000 and is refused.
            long sliceSize = fileSize / splitNumber;
            //if sliceSize < 100 KB give error
            if(sliceSize < 100 * 1024) {
                errorMessage = "Invalid Slice " + choice +
                        ". Minimum Slice Size is 100 Kb";
                javax.swing.JOptionPane.showMessageDialog(getParent(),
                        errorMessage,
                        "Too many Slice",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);
                sliceField.requestFocus();
                return;
            }
            //otherwise continue ...
            File target = FileChooserUtils.showFileChooser(
                    this, 2,
                    1,
                    extensionFilter, 2,
                    "Split");
            if(target == null) return;
            if(splitJob != null) {
                splitJob.setMode(1);
                splitJob.setTarget(target);
                // The job gets only the slice count; the slice size is not passed to it.
                splitJob.setSliceCount(splitNumber);

                /**Starts a new thread*/
                WorkerThread thread = new WorkerThread(splitJob);
                thread.start();
                ((SplitAndZip) findAncestor(this)).addTask(thread);
                // Clearing the job means a second press of Split shows the "File to Split missing"
                // message, although the labels still describe the old file.
                splitJob = null; //renew

                return;
            }
        }

        else if(source == modeCombo) {
            //If mode is number disable combo other wise enable
            unitCombo.setEnabled(modeCombo.getSelectedItem().equals("Size"));
            sliceField.requestFocus();
        }
    }

    /**
     * Display the selected file's information
     */
    public void loadFile(File archive) {
        // Directories are rejected before the size check is reached.
        if(archive.isDirectory()) {
            javax.swing.JOptionPane.showMessageDialog(getParent(),
                    "Please select a file, not a folder!",
                    "Select a File",
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // A rejected file leaves any previously loaded job unchanged.
        if(archive.length() < 500 * 1024) {
            javax.swing.JOptionPane.showMessageDialog(getParent(),
                    "File size < 500 Kb is not acceptable.",
                    "Small File",
                    javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The labels are updated only after both checks pass.
        locationLabel.setText("Location: " + archive.toString());
        sizeLabel.setText("Size: "
                + FileChooserUtils.formatSize(archive.length()));
        modifiedLabel.setText(
                "Last Modified: " +
                FileChooserUtils.formatDateTime(archive.lastModified(), " "));
        // A new job replaces any earlier one, so only the most recently accepted file is split.
        splitJob = new SliceJoinJob(this);
        splitJob.setSource(archive);
    }

    /**
     * Gives the key listener access to the slice value field.
     */
    static javax.swing.JTextField getSliceField(FileSplitPanel panel) {
        // Package-private static access to the private field, used by the key listener attached in
        // the constructor.
        return panel.sliceField;
    }
}
