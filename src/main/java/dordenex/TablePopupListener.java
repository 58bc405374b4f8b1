/*
 * One mouse handler serves both the zip table and its header: on the table it opens the extract
 * popup, and on the header it re-sorts the model by the clicked column.
 */
package dordenex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

final class TablePopupListener extends MouseAdapter {
    private final ZipPanel panel;
    TablePopupListener(ZipPanel panel) {
        this.panel = panel;
    }

    /* What is a popup trigger varies across OS, so both
     * press and release are checked */
    public final void mousePressed(MouseEvent me) {
        if (me.getSource() instanceof JTable &&
            me.isPopupTrigger() &&
            ZipPanel.getArchive(panel) == null) { 
               ZipPanel.getPopupMenu(panel).show(me.getComponent(), me.getX(), me.getY());
        }
    }
    public final void mouseReleased(MouseEvent me) {
        if (me.getSource() instanceof JTable &&
            me.isPopupTrigger() &&
            ZipPanel.getArchive(panel) == null) {      
               ZipPanel.getPopupMenu(panel).show(me.getComponent(), me.getX(), me.getY());
        }
    }

    /* Allows me to sort the model */
    public final void mouseClicked(MouseEvent me) {
        if (! (me.getSource() instanceof JTableHeader))
            return;

        int vCol = ZipPanel.getTable(panel).columnAtPoint(me.getPoint());
        // Converting the view column to the model column keeps sorting on the right data after
        // columns are dragged into a new order.
        int mCol = ZipPanel.getTable(panel).convertColumnIndexToModel(vCol);
        ZipPanel.getModel(panel).sortBy(mCol);
    }
}
