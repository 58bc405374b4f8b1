/*
 * Asks the owner to confirm when the window is closing. If confirmed, it closes the zip panel's
 * archive, disposes the window and ends the JVM; otherwise the window stays open.
 */
package dordenex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowClosingHandler extends WindowAdapter
{
	private final SplitAndZip owner;
	
	WindowClosingHandler(SplitAndZip owner)
	{
		this.owner = owner;
	}
	
	public final void windowClosing(WindowEvent e) {
    	if (SplitAndZip.confirmExit(owner)) {
    		SplitAndZip.getZipPanel(owner).closeArchive();
    		owner.dispose();
    		System.exit(0);
    	}
    }
}
