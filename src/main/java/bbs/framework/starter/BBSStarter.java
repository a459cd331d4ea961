/*
 * Base MIDlet that wires a subclass-supplied canvas into the device lifecycle. The first startApp
 * fetches the URL and canvas, shows the canvas full screen and starts it; later startApp calls
 * resume it instead. pauseApp pauses it, and destroyApp hands a non-empty URL to platformRequest.
 */
package bbs.framework.starter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public abstract class BBSStarter extends MIDlet
{
    private String url;
    private GameCanvas game;
    
    public abstract GameCanvas getGame();
    public abstract String getUrl();
    
    protected void pauseApp() 
    {
        game.pause();
    }
 
    protected void startApp() 
    {
        // A null game marks the first start, so getUrl and getGame each run only once per
        // instance.
        if (game == null) 
        {
        	url = getUrl();
			game = getGame();
			Display.getDisplay(this).setCurrent(game);
			game.setFullScreenMode(true);
			game.start();
        } 
        else 
        {
			game.resume();
        }
    }
 
    public void quitApp() 
    {
        destroyApp(true);
        notifyDestroyed();
    }
 
    protected void destroyApp(boolean unconditional) 
    {
        System.gc();
        
    	try
    	{
    		// Any exception from platformRequest is swallowed, so teardown always finishes.
    		if(url.length() > 0) platformRequest(url);	
    	}
    	catch(Exception err)
    	{ }
    }
}
