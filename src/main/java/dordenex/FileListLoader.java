/*
 * Runnable that asks the worker's panel to refresh its entry list, calling updateEntry with no
 * entry and false.
 */
package dordenex;

final class FileListLoader implements Runnable
{
	private final ZipWorker worker;
	
	FileListLoader(ZipWorker worker)
	{
		this.worker = worker;
	}
	
	public final void run() {
		ZipWorker.getPanel(worker).updateEntry(null, false);
	}
}
