package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tracks loading progress.
 * <p/>
 * While loading, the game displays a loading screen that shows a progress
 * bar. Each finished task advances the progress of the visual indicator.
 */
public abstract class LoadingTask {

	public int total;
	protected int progress = 0;
	protected int stage;
	protected int fontSmall = 1;
	protected int fontMedium = 1;
	protected int fontLarge = 1;

	public LoadingTask(GameCanvas g, int stage) {
		this.stage = stage;

		// Runs before the subclass constructor body and its field initializers.
		initState();
	}

	public abstract void initState();

	public abstract void setScroll(int time);

	public abstract void drawScreen(GameCanvas g, Graphics gfx, int levelNumber);

	public abstract void handleEvent(GameCanvas g, Event e);

	public final void advance(GameCanvas g) {

		progress++;
		g.redrawFlag = 1;

		// Moves phase 3 to 4 once. With total 0, the first call completes loading.
		if (progress >= total && g.state == 3) {
			g.state = 4;
			System.gc();
		}
	}

	protected void unload(GameCanvas g) {

		// Drops each listed resource from the cache, then sets phase 5.
		for (int i = 0, j = g.resourceNames.length; i < j; i++) {
			String n = g.resourceNames[i];
			if (g.resourceCache.containsKey(n)) {
				g.resourceCache.remove(n);
				System.gc();
			}
		}

		System.gc();
		g.state = 5;

	}

}
