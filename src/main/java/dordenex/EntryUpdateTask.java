package dordenex;

/* Adds the worker's entry at posting time to the table on the EDT */
final class EntryUpdateTask implements Runnable {
    private final ZipWorker owner;
    private final java.util.zip.ZipEntry entry;
    EntryUpdateTask(ZipWorker owner) {
        this.owner = owner;
        this.entry = owner.getEntry();
    }
    public final void run() {
        // The entry is read when the task is posted, not when it runs.
        ZipWorker.getPanel(this.owner).updateEntry(this.entry, true);
    }
}
