/*
 * Identifies an archive entry by the pair of file path and entry name, so it can serve as a hash
 * key. equals compares both strings and hashCode XORs their hashes, so equal keys always hash
 * alike.
 */
package dordenex;

import java.io.File;
import java.util.zip.ZipEntry;

final class FileEntryKey
{
	private String path;
	private String entryName;
	
	FileEntryKey(String fileName, String entryName) {
		path = fileName;
		this.entryName = entryName;
	}
	
	final File toFile() {
		return new File(path);
	}
	
	final ZipEntry toZipEntry() {
		return new ZipEntry(entryName);
	}
	
	public final boolean equals(Object o)
	{
		if (o instanceof FileEntryKey) {
			FileEntryKey f = (FileEntryKey)o;
			if (path.equals(f.toFile().getPath()) && entryName.equals(f.toZipEntry().getName()))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	public final int hashCode()
	{
		return path.hashCode() ^ entryName.hashCode();
	}
	
}
