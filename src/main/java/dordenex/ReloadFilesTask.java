/*
 * Runnable that makes the worker's panel refresh its entries by calling updateEntry(null, false).
 */
package dordenex;

final class ReloadFilesTask implements Runnable
{
	private final ZipWorker worker;
	
	ReloadFilesTask(ZipWorker worker)
	{
		this.worker = worker;
	}
	
	public final void run() {
		ZipWorker.getPanel(worker).updateEntry(null, false);
	}
}
