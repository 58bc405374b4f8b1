/*
 * Shows a fixed help page in a single label; the text begins with "<html>", so Swing renders the
 * tags as a centred title followed by bulleted Split and Zip commands.
 */
package dordenex;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class InfoPanel extends JPanel {
    public InfoPanel() {
        StringBuffer sb = new StringBuffer(
            "<html> <font size=+2 color=blue> <p align=center>Split and Zip </p></font>"
            );
        sb.append("<p><p><b><u> Split </u></b> <ul> <li> Slice - Split a file into multiple slices. Support darg and drop.");
        sb.append("<li> Join - Join multiple slices into a single file. <font size=-2>Select '_prop' file</font></ul>");
        sb.append("<p><b><u> Zip </u></b> <ul> <li> Open - Open a zip file and display it's content.");
        sb.append("<li> Extract - Allow extraction of all or selected files.");
        sb.append("<li> New - Create a new zip file.");
        sb.append("<li> Add - Add folder or file to newly created zip file. Support darg and drop.</ul>");
        sb.append("<p><p> Version: Beta");
        sb.append("<p><p> Feedback: www.appsite.example </html>");

        // The panel's default flow layout keeps the label at its preferred size, centred at the
        // top.
        JLabel label = new JLabel(sb.toString());
        add(label);
    }
}
