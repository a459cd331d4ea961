package game;

import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

public final class FlagSet
{
	public boolean flagOne = false;
	public boolean flagTwo = false;
	public boolean flagThree = false;
	public boolean flagFour = false;
	public boolean flagFive = false;
	public boolean flagSix = false;
	public Image symbolImage;
	
	public FlagSet(final int valueOne, final int valueTwo, final int valueThree, final int valueFour, final int valueFive, final int valueSix)
	{
		flagOne = false;
		flagTwo = false;
		flagThree = false;
		flagFour = false;
		flagFive = false;
		flagSix = false;
		symbolImage = ImageLoader.loadImage("sprites/semboller.png", true);
		// Only the value 1 sets a flag; 0, 2 or any negative number leaves it false.
		flagOne = (valueOne == 1);
		flagTwo = (valueTwo == 1);
		flagThree = (valueThree == 1);
		flagFour = (valueFour == 1);
		flagFive = (valueFive == 1);
		flagSix = (valueSix == 1);
	}
}
