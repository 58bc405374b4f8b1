/*
 * Holds the latest progress figures, which workers write through update and the status panel reads
 * through snapshot. run is the part posted to the event queue: it passes this object as the source
 * of an ActionEvent, so the listener takes the snapshot on that thread.
 */
package dordenex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ProgressStatus implements Runnable {
    private String message;
    private volatile long total;
    private volatile long done;
    private ActionListener listener;
    private volatile boolean running;
 
    public ProgressStatus() {
        this.running = true;
    }

    public final void run() {
        /* Create an event and pass the ProgressStatus
         * instance as source. */
        ActionEvent event =
            new ActionEvent(this,
                            ActionEvent.ACTION_PERFORMED,
                            "Send Status");
        if (this.listener != null) {
            this.listener.actionPerformed(event);
        }
    }

    final void update(String message,
                      final long total, final long done) {
        this.message = message;
        this.total = total;
        // A negative count resets the running total to 0; any other count is added to it, so done
        // accumulates across calls.
        this.done = (done < 0 ? 0 : (this.done += done));
    }

    final String[] snapshot() {
        String[] info = new String[3];
        info[0] = this.message;
        info[1] = String.valueOf(this.total);
        // Truncated percentage of done over total: 2048 of 5000 gives 40, shown as "40%"; a total
        // of 0 gives "0%".
        info[2] = String.valueOf(this.total == 0 ? 0 : (int) (this.done * 100 / this.total)) + "%";
        return info;
    }

    public final void setRunning(boolean b) {
        this.running = b;
    }
    public final boolean isRunning() {
        return this.running;
    }
    public final void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
