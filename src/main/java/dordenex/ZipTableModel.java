/*
 * Lists the non-directory entries of one opened zip file, with each cell of seven columns computed
 * from its ZipEntry. loadZip opens the archive, appends its entries, sorts them by name in
 * ascending order and notifies listeners, but does not clear entries; clearEntries does that. The
 * comparator reads the sort column and direction through the static accessors.
 */
package dordenex;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.table.AbstractTableModel;

public final class ZipTableModel extends AbstractTableModel
{
    private final String[] columnNames = { "No", "File Name", "Type", "Modified", "Size", "Comp Size", "% Comp" };

    private Vector entries = new Vector();

    /**
     * Starts on the name column, descending, so the first sortBy(1) flips it to ascending.
     */
    private int sortColumn = 1;
    private boolean sortAscending = false;
    private ZipFile zipFile;
    
    private EntryComparator entryComparator = new EntryComparator(this);
	
    public final String getColumnName(int column) {
    	return columnNames[column];
    }

    public final int getColumnCount() {
        return columnNames.length;
    }
    
    public final int getRowCount() {
    	return entries.size();
    }

    public final Object getValueAt(int row, int column)
    {
    	ZipEntry e = (ZipEntry)entries.get(row);
    	
    	String s;
    	if (column == 0) {
    		// Pads the row number to four digits. Example: row 11 gives "000012"; dropping the
    		// first 2 characters gives "0012".
    		s = new StringBuffer().append("0000").append(row + 1).toString();
    		return s.substring(String.valueOf(row + 1).length(), s.length());
    	}
    	
    	if (column == 1) {
    		return e.getName();
    	} else if (column == 2) { 
			// The type is the text after the last dot, uppercased. It is null when there is no dot
			// or the dot is at index 0 or 1, as in "a.b".
			if (e.getName().lastIndexOf(".") > 1) {
				return e.getName().substring(e.getName().lastIndexOf(".") + 1).toUpperCase();
			} 
		} else if (column == 3) {
			return FileChooserUtils.formatDateTime(e.getTime(), " ");
		} else if (column == 4) {
			return FileChooserUtils.formatSize(e.getSize());
		} else if (column == 5) {
			return FileChooserUtils.formatSize(e.getCompressedSize());
		} else if (column == 6) {
			// The guard avoids dividing by zero. Example: size 200 and compressed size 50 give
			// (150 * 100) / 200 = 75%.
			if (e.getSize() == 0) return "0%";
			else return new StringBuffer().append(((e.getSize() - e.getCompressedSize()) * 100)/e.getSize()).append("%").toString();
		} else if (column == 7) {
			s = e.getComment();
		}
    		
        return null;
    }

    /**
     * With add false this only notifies listeners, as a refresh. With add true, an entry already
     * listed is ignored.
     */
    public final void addEntry(ZipEntry entry, boolean add)
    {
    	if (!add)
    		fireTableDataChanged();
    	else if (!entries.contains(entry)) {
    		entries.add(entry);
    		fireTableDataChanged();
    	}
    }
    
    public final void loadZip(File zipFile)
    {
    	// A zip that fails to load leaves none open or listed.
    	this.zipFile = null;
    	fireTableDataChanged();
    	try {
			this.zipFile = new ZipFile(zipFile);
		} catch (ZipException e) {
			System.out.println(e);
			return;
		} catch (IOException e) {
			System.out.println(e);
			return;
		}
		
		Enumeration zipEntries = this.zipFile.entries();
		while (zipEntries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry)zipEntries.nextElement();
			// Directory entries are skipped, so only files are listed.
			if (!entry.isDirectory())
				entries.add(entry);
		}
		
		// A new zip is listed by name, ascending: sortBy(1) reverses the order when name is
		// already the sort column.
		sortAscending = false;
		sortBy(1);
		addEntry(null, false);
    }
    
    public final void clearEntries()
    {
    	entries.clear();
    }
    
    public final ZipEntry getEntry(int index)
    {
    	return (ZipEntry)entries.get(index);
    }
    
    public final Vector getEntries() {
    	return entries;
    }
    
    /**
     * Choosing the same column again flips the direction, and a new column starts ascending.
     * Example: sortBy(4) sorts by size ascending, and a second sortBy(4) sorts descending.
     */
    public final void sortBy(int column)
    {
		if (column == sortColumn)
			sortAscending = !sortAscending;
		else 
			sortAscending = true;
		
		sortColumn = column;
	
		// Collections.sort is stable, so entries with equal keys keep their previous order.
		java.util.Collections.sort(entries, entryComparator);
		fireTableDataChanged();
	}
    
    public final ZipFile getZipFile()
    {
    	return zipFile;
    }

    /**
     * Static accessors give the comparator read access to the private sort state.
     */
    static int sortColumnOf(ZipTableModel model)
    {
    	return model.sortColumn;
    }

    static boolean isSortAscending(ZipTableModel model)
    {
    	return model.sortAscending;
    }
}
