package dordenex;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DigitOnlyKeyAdapter extends KeyAdapter
{
	private final FileSplitPanel owner;
	
	DigitOnlyKeyAdapter(FileSplitPanel owner)
	{
		this.owner = owner;
	}
	
	//this adapter permits only digits and control characters; consumes the KeyEvent otherwise
	public final void keyTyped(KeyEvent e)
	{
		if(e.getSource() != FileSplitPanel.getSliceField(owner)) return;
		
		char c = e.getKeyChar();
		if (!Character.isDigit(c) && !Character.isISOControl(c))		
		{
			e.consume();
		}
	}
}
