/*
 * Turns one parsed level record into game entities and supplies the geometric tests the collision
 * checker uses. loadObject reads the kind tag from object[0] and the position from object[1] and
 * object[2]. It builds the matching entity with a fixed integer per kind and the caller's order,
 * then registers it with the scene. Several kinds are also kept in a list on the CavemenGame the
 * scene is cast to, or are given such a list. The three test methods take an order argument they
 * do not read.
 */
package game;

import unnamed.Actor;
import unnamed.Actor2;
import unnamed.BoneStage;
import unnamed.Collision;
import unnamed.CollisionChecker;
import unnamed.CoinRow;
import unnamed.EnemyWave;
import unnamed.ItemSprite;
import unnamed.JumpBomb;
import unnamed.JumpDouble;
import unnamed.JumpFartSprite;
import unnamed.JumpStone;
import unnamed.LevelScene;
import unnamed.PlaneSprites;
import unnamed.PlayerFighter;
import unnamed.ReptileStage;
import unnamed.Sprite;
import unnamed.StoneLevel;
import unnamed.TileMap;
import unnamed.Woods;

public final class LevelObjectLoader extends CollisionChecker
{
	public final void loadObject(final LevelScene game, final String[] object, final int order)
	{
	    // object needs at least three entries and the scene must be a CavemenGame. An unrecognised
	    // tag adds nothing, and non-numeric coordinates make Integer.parseInt throw
	    // NumberFormatException.
	    final String type = object[0];
	    if (type.equals("Vehicle"))
	    {
	        ((CavemenGame) game).hero = PlayerFighter.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 2, order);
	        // The player is kept in hero as well as added to the scene; a second Vehicle record
	        // replaces the earlier hero reference.
	        game.addEntity(((CavemenGame) game).hero);
	    }
	    else if (type.equals("Normal"))
	    {
	        ((CavemenGame) game).projectiles.addElement(ItemSprite.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 3, order));
	        // The item goes into projectiles first, then lastElement fetches that same item for
	        // addEntity, so these two steps must stay in this order.
	        game.addEntity((Actor2)((CavemenGame) game).projectiles.lastElement());
	    }
	    else if (type.equals("jumpBomb"))
	    {
	        ((CavemenGame) game).projectiles.addElement(JumpBomb.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 4, order));
	        game.addEntity((Actor2)((CavemenGame) game).projectiles.lastElement());
	    }
	    else if (type.equals("jumpDouble"))
	    {
	        ((CavemenGame) game).projectiles.addElement(JumpDouble.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 5, order));
	        game.addEntity((Actor2)((CavemenGame) game).projectiles.lastElement());
	    }
	    else if (type.equals("jumpFart"))
	    {
	        ((CavemenGame) game).projectiles.addElement(JumpFartSprite.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 6, order));
	        game.addEntity((Actor2)((CavemenGame) game).projectiles.lastElement());
	    }
	    else if (type.equals("jumpStone"))
	    {
	        ((CavemenGame) game).projectiles.addElement(JumpStone.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 7, order));
	        game.addEntity((Actor2)((CavemenGame) game).projectiles.lastElement());
	        // A jumpStone record also adds a CoinRow of two gold sprites at the same coordinates,
	        // given the enemies list.
	        game.addEntity(new CoinRow(new Sprite[] { new Sprite(game, "sprites/gold.sif", 0, 100, 0, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 0), 
                    new Sprite(game, "sprites/gold.sif", 0, 100, 0, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 0) }, 9, order, ((CavemenGame) game).enemies));
	    }
	    else if (type.equals("stone"))
	    {
	        // The loader does not store these kinds itself; each factory receives one of the
	        // game's block or target lists.
	        game.addEntity(StoneLevel.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 7, order, ((CavemenGame) game).stoneBlocks));
	    }
	    else if (type.equals("bone"))
	    {
	        game.addEntity(BoneStage.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 10, order, ((CavemenGame) game).woodBlocks));
	    }
	    else if (type.equals("reptile"))
	    {
	        game.addEntity(ReptileStage.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 11, order, ((CavemenGame) game).iceBlocks));
	    }
	    else if (type.equals("woods"))
	    {
	        game.addEntity(Woods.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 12, order, ((CavemenGame) game).glassBlocks));
	    }
	    else if (type.equals("enemy"))
	    {
	        game.addEntity(EnemyWave.create(game, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 13, order, ((CavemenGame) game).targets));
	    }
	    else if (type.equals("plane"))
	    {
	        game.addEntity(new PlaneSprites(new Sprite[] { new Sprite(game, "sprites/blank.sif", 0, 0, 0, Integer.parseInt(object[1]), Integer.parseInt(object[2]), 0) }, 14, order, ((CavemenGame) game).bonuses));
	    }
	}
	  
	/**
	 * Samples the map at the sprite's x and its y minus 10. For example, a sprite at (40, 100)
	 * queries tileAt(40, 90).
	 */
	public final int groundTileAt(final Sprite levelSprite, final TileMap level, final int order) 
	{
	    return level.tileAt(levelSprite.x, levelSprite.y - 10);
	}
	
	public final boolean overlaps(final Sprite spriteOne, final Sprite spriteTwo, final int order) 
	{
	    // Uses only spriteOne's size: the x gap must be below its full width and the y gap below
	    // half its height. With width 20 and height 30, offsets (19, 14) overlap but (19, 15) do
	    // not, since 30 / 2 = 15 and both tests are strict.
	    return Math.abs(spriteTwo.x - spriteOne.x) < spriteOne.getWidth() && Math.abs(spriteTwo.y - spriteOne.y) < spriteOne.getHeight() / 2;
	}
	
	public final boolean intersects(final Actor actorOne, final Actor actorTwo, final int order) 
	{
	    // A null on either side returns false before Collision.intersect is called; otherwise any
	    // non-null result counts as a hit.
	    return actorOne != null && actorTwo != null && Collision.intersect(actorOne, actorTwo) != null;
	}
}
