/*
 * Shows progress on a titled status line, acting as the ActionListener that ProgressStatus
 * notifies and reading the event source back as that status.
 */
package dordenex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StatusPanel extends JPanel implements ActionListener {
    private JLabel label;
    public StatusPanel() {
        super();
        setBorder(BorderFactory.createTitledBorder("Status"));
        label = new JLabel(" ");
        add(label);
    }

    public final void actionPerformed(ActionEvent ae) {
        /* Cast the ActionEvent.source to ProgressStatus
         * and take a snapshot of last known values */
        ProgressStatus status = (ProgressStatus) ae.getSource();
        String[] info = status.snapshot();
        // Running stays true unless a report passed -1 for both total and progress, so the
        // percentage is dropped only then.
        if (status.isRunning())
            label.setText(" " + info[0] + " " + info[2]);
        else
            label.setText(" " + info[0]);
    }
}
