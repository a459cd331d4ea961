/*
 * Adds a slide transition to a Mover menu. schedule records a target page and a state, and each
 * step moves slideX or slideY until the page is off-screen, then swaps in the target page and
 * slides it back. States 1 and 2 leave horizontally and vertically, 3 and 4 return, and 0 is idle.
 * A target of zero or less ends the menu instead: onExit runs, then finish for zero or ctx.goBack
 * for a negative target.
 */
package unnamed;

public abstract class SpringBody extends Mover
{
	private int state;

	public int slideX;
	public int slideY;
	private int nextScreen = 1;
	private int nextCursor = 1;
	private boolean active;

	public SpringBody(GameCanvas ctx)
	{
		super( ctx );
		this.state = 0;
		this.active = true;
		this.slideX = 0;
		this.slideY = 0;
	}

	/**
	 * Requests made while a slide is running are ignored, and the new page always opens with
	 * cursor 1.
	 */
	public final void schedule(int nextScreen, int state)
	{
		if ( this.state == 0 )
		{
			this.nextCursor = 1;
			this.nextScreen = nextScreen;
			this.state = state;
		}
	}

	public void handleInput(GameCanvas ctx, Event input)
	{
		// The cursor runs from 1 to the item count of the current page, since screen is 1-based
		// into items; fire or select does nothing on screen 1.
		if ( input.down && this.cursor < this.items[this.screen - 1].length )
		{
			this.cursor += 1;
		}
		if ( input.up && this.cursor > 1 )
		{
			this.cursor += -1;
		}
		if ( (input.fire || input.select) && this.screen != 1 )
		{
			this.onSelect( ctx, this.cursor );
		}
	}

	public void step(GameCanvas ctx, int time)
	{
		if ( this.active || this.state != 0 )
		{
			// states 1 and 2 slide out, 3 and 4 slide back in
			switch ( this.state )
			{
				case 1:
					// Each step moves by a quarter of the offset but at least 3 pixels, stopping
					// at minus twice the screen width: from 0 it goes -3, -6, -9, and later from
					// -40 to -50.
					this.slideX = Math.max( -ctx.screenWidth << 1, this.slideX + Math.min( -3, this.slideX / 4 ) );
					if ( this.slideX == -ctx.screenWidth << 1 )
					{
						// A positive nextScreen opens that page and slides it back in. Zero or less
						// ends the transition.
						if ( this.nextScreen > 0 )
						{
							this.screen = this.nextScreen;
							this.state = 3;
							this.cursor = this.nextCursor;
							this.active = true;
						}
						else
						{
							this.state = 0;
							this.active = false;
						}
					}
					break;
				case 2:
					this.slideY = Math.max( -ctx.screenHeight << 1, this.slideY + Math.min( -3, this.slideY / 4 ) );
					if ( this.slideY == -ctx.screenHeight << 1 )
					{
						if ( this.nextScreen > 0 )
						{
							this.screen = this.nextScreen;
							this.state = 4;
							this.cursor = this.nextCursor;
							this.active = true;
						}
						else
						{
							this.state = 0;
							this.active = false;
						}
					}
					break;
				case 3:
					// Returning mirrors leaving: a quarter of the remaining offset per step, at
					// least 3, capped at 0 so the page lands exactly in place.
					this.slideX = Math.min( 0, this.slideX + Math.max( 3, -this.slideX / 4 ) );
					if ( this.slideX == 0 )
					{
						this.state = 0;
						this.active = true;
					}
					break;
				case 4:
					this.slideY = Math.min( 0, this.slideY + Math.max( 3, -this.slideY / 4 ) );
					if ( this.slideY == 0 )
					{
						this.state = 0;
						this.active = true;
					}
					break;
			}
			// A finished exit leaves state 0 with active false, so this block runs once per exit
			// and later steps are skipped.
			if ( this.state == 0 )
			{
				if ( this.nextScreen <= 0 )
				{
					this.onExit( ctx );
					if ( this.nextScreen == 0 )
					{
						this.finish( ctx );
					}
					else
					{
						ctx.goBack();
					}
				}
			}
		}
	}
}
