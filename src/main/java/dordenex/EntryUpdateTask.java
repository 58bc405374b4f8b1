package dordenex;

/* Adds the worker's current entry to the table on the EDT */
final class EntryUpdateTask implements Runnable {
    private final ZipWorker owner;
    EntryUpdateTask(ZipWorker owner) {
        this.owner = owner;
    }
    public final void run() {
        // getEntry is read when this runs, not when the task was posted.
        ZipWorker.getPanel(this.owner).updateEntry(this.owner.getEntry(), true);
    }
}
