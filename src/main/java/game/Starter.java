/*
 * Concrete entry point that supplies a new CavemenGame as the canvas and an empty URL.
 */
package game;

import bbs.framework.starter.BBSStarter;

import unnamed.GameCanvas;

public class Starter extends BBSStarter
{
	//Baþla
	public GameCanvas getGame()
	{  
		return new CavemenGame(this);
	}

	public String getUrl()
	{
		return "";
	}
}
