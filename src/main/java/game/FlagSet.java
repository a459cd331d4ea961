/*
 * Holds progress flags for finishing everything, for each of three worlds and for two gold
 * milestones, plus a symbol image loaded from the sprites folder.
 */
package game;

import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

public final class FlagSet
{
	public boolean allCleared = false;
	public boolean world1Cleared = false;
	public boolean world2Cleared = false;
	public boolean world3Cleared = false;
	public boolean gold10Collected = false;
	public boolean gold25Collected = false;
	public Image symbolImage;
	
	public FlagSet(final int all, final int world1, final int world2, final int world3, final int gold10, final int gold25)
	{
		allCleared = false;
		world1Cleared = false;
		world2Cleared = false;
		world3Cleared = false;
		gold10Collected = false;
		gold25Collected = false;
		// The image is loaded again for every FlagSet constructed.
		symbolImage = ImageLoader.loadImage("sprites/semboller.png", true);
		// Each int becomes true only when it equals exactly 1; 0, 2 or -1 all give false.
		allCleared = (all == 1);
		world1Cleared = (world1 == 1);
		world2Cleared = (world2 == 1);
		world3Cleared = (world3 == 1);
		gold10Collected = (gold10 == 1);
		gold25Collected = (gold25 == 1);
	}
}
