package dordenex;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.JPanel;

public final class FileDropHandler implements DropTargetListener
{
	private DropTarget dropTarget;
	private JPanel panel;
	
	public FileDropHandler(JPanel panel)
	{
		this.panel = panel;
		this.dropTarget = new DropTarget(panel, this);
		this.dropTarget.setActive(true);
		this.dropTarget.setDefaultActions(DnDConstants.ACTION_COPY);
	}
	
	public void dragEnter(java.awt.dnd.DropTargetDragEvent dtde)
	{
	}
	
	public void dragOver(java.awt.dnd.DropTargetDragEvent dtde)
	{
	}
	
	public void dropActionChanged(java.awt.dnd.DropTargetDragEvent dtde)
	{
	}
	
	public void dragExit(java.awt.dnd.DropTargetEvent dte)
	{
	}
	
	/**
	 * Handles dropped files: a split panel loads the first dropped file,
	 * a zip panel adds every dropped file.
	 * 
	 * @see java.awt.dnd.DropTargetListener
	 */  
	public void drop(java.awt.dnd.DropTargetDropEvent event)
	{
		DataFlavor[] flavors = event.getCurrentDataFlavors();
        for (int flavor = 0; flavor < flavors.length; flavor++)
        {
            // Look for a DataFlavor that supports a List of Files.
            if (flavors[flavor].equals(DataFlavor.javaFileListFlavor))
            {
                // Indicate that we are going to copy whatever is dropped.
                event.acceptDrop(DnDConstants.ACTION_COPY);
                
                // This is the dropped data.
                Transferable trans = event.getTransferable();
                
                List list = null;
                
                // Ask for the data in the format specified by the DataFlavor.
                try
                {
                    list = (List) trans.getTransferData(flavors[flavor]);
                    
                    if(panel instanceof FileSplitPanel)
                    { 
                    	// a single dropped property file is not loaded as a source for slicing
                    	File file = (File)list.get(0);
                    	if (list.size() != 1 || !file.getName().endsWith("_prop"))
                    		((FileSplitPanel)panel).loadFile(file);
                    	event.dropComplete(true);
                    } else if (panel instanceof ZipPanel) {
                    	for (int i = 0; i < list.size(); i++) {
	                    	((ZipPanel)panel).addFile((File)list.get(i));
                    	}
                    	
                    	event.dropComplete(true);
                    }
                } catch (java.io.IOException io) {
                    System.err.println(io);
                    event.dropComplete(false);
                    return;
                } catch (UnsupportedFlavorException ufe) {
                    System.err.println(ufe);
                    event.dropComplete(false);
                	return;
                }
            }
        }
	}
	public DropTarget getDropTarget() {
		return dropTarget;
	}
}
