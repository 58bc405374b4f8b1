/*
 * Serializable record written beside the slices, holding the original file name, its total length
 * in bytes and the number of slices. A join reads it back to rebuild the file.
 */
package dordenex;

import java.io.Serializable;

public final class SliceProperties implements Serializable
{
	private String name;
	private long length;
	private int count;
	
	public String getName() { return name; }
	public void setName(String n) { name = n; }
	public long getLength() { return length; }
	public void setLength(long l) {length = l; }
	public int getCount() {	return count; }
	public void setCount(int i) { count = i; }
}
