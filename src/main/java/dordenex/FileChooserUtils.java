/*
 * Formats dates and byte sizes for display, and shows open or save dialogs through one shared
 * JFileChooser. Each call resets the shared chooser's filters and approve text, and sets its
 * selection mode again. The last directory it showed carries over between dialogs.
 */
package dordenex;

import java.awt.Component;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class FileChooserUtils
{
	private static JFileChooser chooser = new JFileChooser();
	
	private FileChooserUtils() {
		
	}
	
	public static String formatDateTime(long date, String separator)
	{
		// Both formats use the default locale's medium style; the caller's separator goes between
		// the date and the time.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
		
		Date d = new Date(date);
		return new StringBuffer(df.format(d)).append(separator).append(tf.format(d)).toString();
	}
	
	public static String formatSize(long size)
	{
		int mb = 1024 * 1024;
		
		if (size < 1024) {
			return new StringBuffer().append(size).append(" bytes").toString();
		} else if (size < mb) {
			// Example: 1536 gives "1 Kb 512 bytes".
			return new StringBuffer().append(size/1024).append(" Kb ").append(size % 1024).append(" bytes").toString();
		} else {
			// Example: 1049600 gives 1 Mb, then a remainder of 1024, so "1 Mb 1 Kb 0 bytes".
			return new StringBuffer().append(size/mb).append(" Mb ").append((size % mb)/1024).append(" Kb ")
				   .append((size % mb) % 1024).append(" bytes").toString();
		}
	}
	
	// dialogType: 1 = open, 2 = save; filterMode: 1 = add filter, 2 = remove filter
	public static File showFileChooser(Component parentDialog, int dialogType, int fileSelectionMode, FileFilter filter, int filterMode, String approveButtonText)
	{
		File f = null;
		int action = -1;
		
		// Drops filters added by earlier calls, so with filterMode 1 only the filter passed in is
		// added.
		chooser.resetChoosableFileFilters();
		chooser.setApproveButtonText(approveButtonText);
		
		if ((filter != null) && (filterMode == 1))
			chooser.addChoosableFileFilter(filter);
		else if ((filter != null) && (filterMode == 2))
			chooser.removeChoosableFileFilter(filter);
		
		chooser.setFileSelectionMode(fileSelectionMode);
		
		if (dialogType == 1)
			action = chooser.showOpenDialog(parentDialog);
		else if (dialogType == 2)
			action = chooser.showSaveDialog(parentDialog);
		
		// The result is null on cancel or error, and also for a dialogType other than 1 or 2,
		// since action then stays -1.
		if (action == JFileChooser.APPROVE_OPTION)
			f = chooser.getSelectedFile();
		
		return f;
	}
}
