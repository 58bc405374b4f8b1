package dordenex;

final class FileListLoader implements Runnable
{
	private final ZipWorker frame;
	
	FileListLoader(ZipWorker frame)
	{
		this.frame = frame;
	}
	
	public final void run() {
		ZipWorker.getPanel(frame).updateEntry(null, false);
	}
}
