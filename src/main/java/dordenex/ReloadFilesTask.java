package dordenex;

final class ReloadFilesTask implements Runnable
{
	private final ZipWorker frame;
	
	ReloadFilesTask(ZipWorker frame)
	{
		this.frame = frame;
	}
	
	public final void run() {
		ZipWorker.getPanel(frame).updateEntry(null, false);
	}
}
