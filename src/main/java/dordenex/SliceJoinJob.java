/*
 * Splits a file into numbered slices plus a serialized property file, or joins such slices back,
 * reporting progress to the owning window. Callers set mode, source, target and slice count before
 * calling execute. Mode 1 writes slices into the target directory. Mode 2 reads source as a
 * property file and rebuilds the original file beside it. Slice files are the source name with a
 * number from 1 appended, and the property file adds "_prop". Failures are printed and reported as
 * an "Aborted" progress message, not thrown.
 */
package dordenex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class SliceJoinJob
{
	// Slices are copied through a buffer of at most this many bytes.
	private static final int BUFFER_SIZE = 1024 * 1024;

	// 1 = create slices, 2 = join slices
	private int mode;
	/**
	 * The requested slice count for mode 1 (at least 1); join overwrites it with the count read
	 * from the property file.
	 */
	private int sliceCount;
	private File source;
	private File target;
	
	private SplitAndZip owner;
	
	public SliceJoinJob(FileSplitPanel splitPanel)
	{
		// The cast throws ClassCastException if the ancestor found is not a SplitAndZip.
		owner = (SplitAndZip)splitPanel.findAncestor(splitPanel);
	}
	
	public void execute()
	{
		FileInputStream sin = null;
        FileOutputStream sout = null;
        FileOutputStream fout = null;

        if (mode == 1)
        {
            int sliceNumber = 1;
            String sourceName = null;
	    	
	    	try
	    	{
	    		long total = source.length();
	    		sourceName = source.getName();
	    		
	    		// Every slice but the last gets maxSize bytes, and the last takes the rest.
	    		// Example: 10 bytes in 3 slices gives maxSize 3 and slices of 3, 3 and 4.
	    		long maxSize = total / this.sliceCount;
	    		owner.updateProgress("Starting ...", total, -1);
	    		    		
	    		sin = new FileInputStream(source);

	    		// The first read is capped at the slice size, so it cannot run past the first
	    		// slice.
	    		byte[] readBytes = new byte[(int)Math.min(maxSize, BUFFER_SIZE)];
	    		
	    		long read = 0;
	    		int readCount = 0;
	    		String progressString = new StringBuffer().append("Preparing slices of ").append(sourceName).toString();

	    		sout = new FileOutputStream(new StringBuffer().append(target.getPath()).append(File.separatorChar)
	    	                                .append(sourceName).append(sliceNumber).toString());
	    		// The loop stops when read returns -1, or 0 when the buffer was sized to 0 because
	    		// available() reported nothing left.
	    		while ((readCount = sin.read(readBytes, 0, readBytes.length)) > 0)
	    		{
	    			sout.write(readBytes, 0, readCount);
	    			owner.updateProgress(progressString, total, readCount);
                    read = read + readCount; 

    				// The last slice never switches, so it collects all bytes left after the
    				// earlier slices are full.
    				if (read >= maxSize && sliceNumber < this.sliceCount)
    				{
    					sout.close();
						read = 0;
                        sliceNumber = sliceNumber + 1;
    					sout = new FileOutputStream(new StringBuffer().append(target.getPath()).append(File.separatorChar)
				                                    .append(sourceName).append(sliceNumber).toString());
    				}

                    // available() sizes the next buffer. While more slices follow, the buffer is
                    // trimmed to maxSize - read, so no single read crosses a slice boundary.
                    readCount = sin.available();

                    if((sliceNumber < this.sliceCount)
                       && (read + readCount) > maxSize)
                    {
                        readBytes = new byte[(int)Math.min(maxSize - read, BUFFER_SIZE)];
                    } else {
                        readBytes = new byte[Math.min(readCount, BUFFER_SIZE)];
	    			}
                }

	    		// The property file is written only after all slices, and records sliceNumber, the
	    		// number of slice files opened.
	    		fout = new FileOutputStream(new StringBuffer().append(target.getPath()).append(File.separatorChar).append(sourceName)
                                                             .append("_prop").toString());
	    		ObjectOutputStream propsOut = new ObjectOutputStream(fout);
                
	    		SliceProperties props = new SliceProperties();
	    		props.setName(sourceName);
	    		props.setLength(total);
	    		props.setCount(sliceNumber);
	    		
	    		propsOut.writeObject(props);
	    		propsOut.flush();
	    		fout.close();
	    		
	    		owner.updateProgress("Completed !!!", total, readBytes.length);
	    	} catch (FileNotFoundException fnfe) {
	    		System.out.println(fnfe);
	    		owner.updateProgress("Aborted: " + fnfe.getMessage(), -1, -1);
	    	} catch (IOException io) {
	    		System.out.println(io);
	    		owner.updateProgress("Aborted: " + io.getMessage(), -1, -1);
	    	} finally {
	    		try {
	    			if (sin != null) sin.close();
	    			if (sout != null) sout.close();
	    			if (fout != null) fout.close();
	    		} catch (IOException io) { System.out.println(io); }
	    	}
        } else if (mode == 2) {
        	join();
        }    	
	}
	
	/**
	 * Reads SliceProperties from source, then appends the slices named name1 to nameCount from the
	 * same directory into a file named as the original. A missing slice stops the join with a
	 * message, leaving a partly written output.
	 */
	private void join()
	{
		FileInputStream sin, fin;
    	FileOutputStream sout = null;
    	ObjectInputStream propsIn;
    	SliceProperties props = null;
    	
    	try
    	{
    		fin = new FileInputStream(source);
    		// The filtered stream lets only SliceProperties and String be deserialized. Any other
    		// object in the file fails with InvalidClassException, an IOException, and is reported
    		// as Aborted.
    		propsIn = openPropertyStream(fin);
    		
    		try {
    			props = (SliceProperties)propsIn.readObject();
    		} catch (ClassNotFoundException cnfe) {
    			System.out.println(cnfe);
    		} catch (ClassCastException cce) { 
    			System.out.println(cce);
    		}
    		
    		propsIn.close();
    		fin.close();
    		
    		// An unknown class or a wrong type leaves props null, and the join ends without any
    		// progress message.
    		if (props == null)
    			return;
    		
    		sliceCount = props.getCount();
    		// getName strips any directory part from the stored name, so the output always lands
    		// in the property file's directory.
    		String targetName = new File(props.getName()).getName();
    		sout = new FileOutputStream(new StringBuffer().append(source.getParent()).append(File.separatorChar)
                                        .append(targetName).toString());
        	
    		long total = props.getLength();
    		owner.updateProgress("Starting ...", total, -1);
    		
    		String progressString = new StringBuffer().append("Joining slices to prepare ").append(targetName).toString();

    		for (int i = 1; i <= sliceCount; i++)
    		{
    			File slice = null;
    			
    			if (!(slice = new File(new StringBuffer().append(source.getParent()).append(File.separatorChar)
                                    .append(targetName).append(i).toString())).exists())
    			{
    				owner.updateProgress(new StringBuffer().append("File ").append(slice.getName())
                                		.append(" does not exist!! Aborted.").toString(), -1, -1);
    				break;
    			}
    			else
    			{
    				sin = new FileInputStream(slice);    		
    	    		// The buffer is sized from available() and capped at BUFFER_SIZE; an empty
    	    		// slice gives a zero-length buffer and nothing is copied.
    	    		byte[] readBytes = new byte[Math.min(sin.available(), BUFFER_SIZE)];
    	    		int readCount = 0;
                    
    	    		while ((readCount = sin.read(readBytes, 0, readBytes.length)) > 0)
    	    		{
    	    			sout.write(readBytes, 0, readCount);
                        
                        // Chunks of the last slice report "Completed !!!", so the final message
                        // appears as the last bytes are written.
                        if(i == sliceCount)
                                owner.updateProgress("Completed !!!", total, readCount);
                        else owner.updateProgress(progressString, total, readCount);
                	}
    	    		
    	    		sin.close();
    			}
    		}            
    	} catch (FileNotFoundException fnfe) {
    		System.out.println(fnfe);
    		owner.updateProgress("Aborted: " + fnfe.getMessage(), -1, -1);
    	} catch (IOException io) {
    		System.out.println(io);
    		owner.updateProgress("Aborted: " + io.getMessage(), -1, -1);
    	} finally {
    		try {
    			if (sout != null) sout.close();
    		} catch (IOException io) { System.out.println(io); }
    	}
	}
	
	/**
	 * Returns true only if the file opens and one object passes the filter and deserializes; every
	 * failure is printed and gives false.
	 */
	public static boolean isValidPropertyFile(File f)
	{
		boolean valid = false;
		
		try (FileInputStream fin = new FileInputStream(f))
		{
			ObjectInputStream oin = openPropertyStream(fin); 
			oin.readObject();
			valid = true;
			
		} catch(ClassCastException cce) {
			System.out.println(cce);
		} catch(ClassNotFoundException cnfe) {
			System.out.println(cnfe);
			cnfe.printStackTrace(System.out);
		} catch(FileNotFoundException fne) {
			System.out.println(fne);
		} catch(IOException ioe) {
			System.out.println(ioe);
		}
		
		return valid;
	}
	
	/**
	 * The pattern allows SliceProperties and String and rejects everything else with "!*"; it is
	 * set before any readObject call.
	 */
	private static ObjectInputStream openPropertyStream(InputStream in) throws IOException
	{
		ObjectInputStream oin = new ObjectInputStream(in);
		oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
				SliceProperties.class.getName() + ";java.lang.String;!*"));
		return oin;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setSliceCount(int i) { this.sliceCount = i; }
	public File getSource() { return source; }
	public void setSource(File f) { source = f; }
	public void setTarget(File f) { target = f; }
	
	/**
	 * source must be set, or getName throws NullPointerException.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Work in progress: ");
		
		if (mode == 1)
    		buf.append(" creating slice of: ");
    	else if (mode == 2)
    		buf.append(" joining files: ");
		
		buf.append(source.getName());
		
		return buf.toString();
	}
}
