/*
 * Accepts directories, plus files whose lowercased name ends with one of the registered
 * extensions, for use as a Swing file chooser filter. Extensions must be added through
 * addExtensions before accept can match any file. The description shown is chosen from the first
 * extension registered.
 */
package dordenex;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public final class ArchiveFileFilter extends FileFilter
{
	private ArrayList extensions = new ArrayList();
	private String lastFileName;
	
	public void addExtensions(String[] filters)
	{
		for (int i = 0; i < filters.length; i++) {
			extensions.add(filters[i]);
		}
	}	
	
	public boolean accept(File f)
	{
		if (f == null) return false;
		if (f.isDirectory()) return true;
		
		// Only the file name is lowercased, so extensions must be registered in lowercase to
		// match.
		lastFileName = f.getName().toLowerCase();
		for (int i = 0, size = extensions.size(); i < size; i++)
			if (lastFileName.endsWith((String)extensions.get(i)))
				return true;
		
		return false;
	}
	
	public String getDescription()
	{
		if (extensions == null) return null;
		else
		{
			String str = "";
			
			for (int i = 0; i < extensions.size(); i++)
			{
				str = str + extensions.get(i) + ", ";
			}
			
			// Joining gives, for example, "zip, jar, ", so only the first extension decides the
			// description; any other first extension gives null.
			if (str.startsWith("zip") || str.startsWith("jar"))
				return "Zip and Jar Files";
			else if (str.startsWith("_prop"))
				return "Split Property File";
			
			return null;
		}
	}
}
