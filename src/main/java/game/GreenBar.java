/*
 * Loading screen that always passes 4 to LoadingScreen, and whose initState resets the bar with
 * the values 0, 255, 0.
 */
package game;

import unnamed.GameCanvas;
import unnamed.LoadingScreen;

public final class GreenBar extends LoadingScreen
{
	public GreenBar(final GameCanvas canvas, final int loadCount)
	{
		super(canvas, 4);		
	}

	public final void initState()
	{
		resetBar(0, 255, 0);
	}
}
