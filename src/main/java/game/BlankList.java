/*
 * A ListCanvas bound to the given canvas whose skin list holds one entry.
 */
package game;

import unnamed.GameCanvas;
import unnamed.ListCanvas;

public final class BlankList extends ListCanvas
{
	public BlankList(final GameCanvas canvas)
	{
		super(canvas);
	}
	
	protected final String[] getSkinNames() 
	{
        return new String[] { "" };
    }
}
