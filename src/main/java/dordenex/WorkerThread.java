/*
 * Runs either a SliceJoinJob or a ZipWorker on its own thread and exposes a volatile running flag.
 * Any other target type fails the cast in run.
 */
package dordenex;

public final class WorkerThread implements Runnable
{
    private Thread thread;
    private Object target;
    private volatile boolean running;
	
    public WorkerThread(Object o)
    {
    	this.target = o;
    	thread = new Thread(this);
    	running = false;
    }
    
    public void start()
    {
    	// The flag is set before the thread starts, so isRunning is true at once; a second start
    	// throws IllegalThreadStateException.
    	running = true;
    	thread.start();
    }
    
    public void run()
    {
    	running = true;
    	
    	if (target instanceof SliceJoinJob)
    		((SliceJoinJob)target).execute();
    	else
    		((ZipWorker)target).runTasks();
    	
    	running = false;
    }
    
    public boolean isRunning()
    {
    	return running;
    }
}
