/*
 * Draws the loading screen over a black background: one of three animated patterns picked by stage
 * and moved by the offset from setScroll, then a framed panel with either a progress bar or, once
 * loading is full, world and road labels. A press or tap in canvas state 4, which
 * LoadingTask.advance sets when progress reaches total, unloads the resources and clears the
 * labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LoadingScreen extends LoadingTask {

	private int scrollOffset;
	private int barRed;
	private int barGreen;
	private int barBlue;
	private String hint;
	private int stripeY;
	private String worldLabel;
	private String roadLabel;

	public LoadingScreen(GameCanvas canvas, int stage) {
		super(canvas, stage);
	}

	public final void setScroll(int time) {

		// e.g. a time of 100 gives an offset of 5.
		scrollOffset = time / 20;
	}

	public void initState() {

		barRed = 0;
		barGreen = 200;
		barBlue = 0;

	}

	public final void resetBar(int red, int green, int blue) {

		barRed = red;
		barGreen = green;
		barBlue = blue;

	}

	public final void drawScreen(GameCanvas g, Graphics gfx, int levelNumber) {
		// Percent filled; Math.max keeps a total of 0 from dividing by zero. For example, progress
		// 3 of total 12 gives 25.
		int barWidth = 100 * progress / Math.max(1, total);

		// The labels are built only once per load, because unload resets them to null.
		if (barWidth >= 100 && worldLabel == null) {
			// Each world spans 12 levels: level 12 gives world 1, level 13 gives world 2, and
			// level 49 or above gives world 5.
			int world = levelNumber < 13 ? 1 : levelNumber > 12 && levelNumber < 25 ? 2 : levelNumber > 24 && levelNumber < 37 ? 3 : levelNumber > 36 && levelNumber < 49 ? 4 : 5;
			worldLabel = "Jahon " + String.valueOf(world);
			// Road runs 1 to 12 inside a world: level 24 gives 12, level 25 gives 1.
			int road = levelNumber % 12 == 0 ? 12 : levelNumber % 12;
			roadLabel = "Yo'l " + String.valueOf(road);

		}

		gfx.setColor(0, 0, 0);
		gfx.fillRect(0, 0, g.screenWidth, g.screenHeight);

		switch (stage) {
			case 1 :

				for (int i = 6; i < 60; i++) {

					gfx.setColor(((scrollOffset + i * 127) % 777) % 256, ((scrollOffset + i * 227) % 917) % 256, ((scrollOffset + i * 327) % 313) % 256);
					gfx.fillArc(((scrollOffset + i * 127) % 1777) % (g.screenWidth + 2 * i) - i, ((scrollOffset + i * 327) % 1123) % (g.screenHeight + 2 * i) - i, i, i, 0, 360);

				}

				break;
			case 2 :

				for (int size = 2 * Math.max(g.screenWidth, g.screenHeight); size > 0; size -= 20) {

					// Triangles shrink by 20 px and alternate colour, and the whole pattern flips
					// each time scrollOffset passes another 10.
					if (((size / 20 % 2 + scrollOffset / 10 % 2) % 2) == 0)
						gfx.setColor(255, 200, 0);
					else
						gfx.setColor(0, 0, 0);

					gfx.fillTriangle(0, 0, 0, size, size, 0);
				}

				break;

			case 3 :

				for (int i = 0; i < 60; i += 1) {

					stripeY = ((scrollOffset + i * 12171) % 1777) % g.screenHeight;
					gfx.setColor(((scrollOffset + i * 127) % 777) % 256, ((scrollOffset + i * 127) % 777) % 256, ((scrollOffset + i * 127) % 777) % 256);
					gfx.drawLine(0, stripeY, g.screenWidth, stripeY);
				}

				break;
		}

		gfx.setColor(255, 255, 255);
		gfx.fillRect(20, 20, g.screenWidth - 40, g.screenHeight - 40);
		gfx.setColor(0, 0, 0);

		// Filling black 1 px inside the white rectangle leaves only a white border.
		gfx.fillRect(21, 21, g.screenWidth - 42, g.screenHeight - 42);

		if (barWidth < 100) {

			g.drawText(gfx, g.screenWidth / 2, (g.screenHeight / 2) - 20, null, null, fontSmall, 1);

			gfx.setColor(82, 97, 82);
			gfx.fillRect((g.screenWidth / 2) - 50, (g.screenHeight / 2), 100, 4);

			gfx.setColor(barRed, barGreen, barBlue);
			gfx.fillRect((g.screenWidth / 2) - 50, (g.screenHeight / 2), barWidth, 4);

			gfx.setColor(0, 0, 0);
			gfx.drawRect((g.screenWidth / 2) - 50, (g.screenHeight / 2), 100, 4);
		} else {
			g.drawText(gfx, g.screenWidth / 2, (g.screenHeight / 2) - 30, worldLabel, null, fontMedium, 1);
			g.drawText(gfx, g.screenWidth / 2, (g.screenHeight / 2) + 10, roadLabel, null, fontMedium, 1);

			g.drawText(gfx, g.screenWidth / 2, (g.screenHeight / 2) + 50, "Boshlang!", null, fontLarge, 1);
		}

	}

	public final void handleEvent(GameCanvas g, Event event) {

		if ((event.pressed || event.tapped) && g.state == 4)
			unload(g);
	}

	protected final void unload(GameCanvas g) {

		super.unload(g);
		hint = null;
		worldLabel = null;
		roadLabel = null;

	}
}
