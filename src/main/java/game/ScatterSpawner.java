/*
 * An actor group that can push each actor it holds by an independent random offset; reset simply
 * defers to the parent.
 */
package game;

import java.util.Random;

import unnamed.ActorGroup;
import unnamed.Actor;
import unnamed.Point;

final public class ScatterSpawner extends ActorGroup
{
    private Random random = new Random();
    
    public final void reset()
    {
        super.reset();
    }
    
    public ScatterSpawner(ActorGroup group, CavemenGame theGame)
    {
        super(group);
    }
    
    public final void scatter()
    {
        Actor[] actors = this.getActors();
        // Bounded by getActorCount, not actors.length, so array slots past the count are left
        // alone.
        for (int i = 0; i < this.getActorCount(); ++i)
        {
            Actor actor = actors[i];
            // nextInt can be negative and Java's % keeps the dividend's sign, so each axis moves
            // by -1023 to 1023; nextInt of -2049 gives -1.
            actor.getPosition().add(new Point(random.nextInt() % 1024, random.nextInt() % 1024));
        }
    }
}
