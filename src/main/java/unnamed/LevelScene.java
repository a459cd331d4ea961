/*
 * Base for level screens that owns the entity list. Entities are queued with addEntity and go live
 * only when flushEntities replaces the array. Live entities are then updated, painted by layer or
 * by map cell, and asked to react through dispatchToEntities. It also parses comma-separated level
 * files.
 */
package unnamed;

import bbs.framework.starter.BBSStarter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class LevelScene extends GameCanvas implements Releasable {
   public Actor2[] entities;
   private Vector pendingEntities = new Vector();
   /**
    * Runs inside this constructor, before subclass field initialisers and constructor bodies, so
    * createCollisionChecker must not rely on subclass state.
    */
   public CollisionChecker collisionChecker = this.createCollisionChecker();

   public LevelScene(BBSStarter starter) {
      super(starter);
   }

   protected abstract CollisionChecker createCollisionChecker();

   public final void updateEntities(int time) {
      // Nothing updates while state is 6 or before the first flush.
      if(this.state != 6 && this.entities != null) {
         for(int i = 0; i < this.entities.length; ++i) {
            this.entities[i].update(this, time);
         }
      }

   }

   private void drawEntities(Actor2[] list, Graphics g, int layer, int cellX, int cellY) {
      if(list != null) {
         for(int i = 0; i < list.length; ++i) {
            if(list[i].layer == layer && list[i].sprites != null) {
               for(int j = 0; j < list[i].sprites.length; ++j) {
                  // Layer 0 is drawn per map cell: a sprite is drawn only when its tile cell
                  // matches, so x 70 with tileW 32 falls in cell 2. Other layers ignore the cell.
                  if(layer != 0 || layer == 0 && cellX == list[i].sprites[j].x / this.camera.tileW && cellY == list[i].sprites[j].y / this.camera.tileH) {
                     list[i].paint(this, g, j);
                  }
               }
            }
         }
      }

   }

   public final int dispatchToEntities(Actor2 source, int value) {
      // Returns the positive value that stopped the loop; otherwise it returns the last value any
      // checked entity gave, or 0 if none was checked. Same-group entities, including the source,
      // are never checked.
      int result = 0;
      if(this.entities != null) {
         // Stops at the first entity of another group that reports a positive result.
         for(int i = 0; i < this.entities.length && (this.entities[i].group == source.group || (result = this.entities[i].checkCollisions(this, source, value)) <= 0); ++i) {
            ;
         }
      }

      return result;
   }

   protected final String[][] loadLevel(int stage) {
      // Splits the file into lines on the CR LF delimiter and each line on commas; the bytes are
      // decoded with the platform default encoding.
      byte[] data = ImageLoader.readBytes(this, "objects/stage" + String.valueOf(stage) + ".lev");

      String text = new String(data);
      String[] lines = ImageLoader.split(text, new String(new char[]{'\r', '\n'}));
      String[][] rows = new String[lines.length][];

      for(int i = 0; i < lines.length; ++i) {
         String[] fields = ImageLoader.split(lines[i], ",");
         rows[i] = new String[fields.length];
         System.arraycopy(fields, 0, rows[i], 0, fields.length);
      }

      return rows;
   }

   public final void addEntity(Actor2 entity) {
      this.pendingEntities.addElement(entity);
   }

   protected final void flushEntities() {
      // Replaces the whole live list with the queued entities, so anything not queued since the
      // last flush is dropped.
      this.entities = new Actor2[this.pendingEntities.size()];
      this.pendingEntities.copyInto(this.entities);
      this.pendingEntities.removeAllElements();
   }

   public final void reset() {
      // Until the next flush, updates and painting do nothing.
      this.entities = null;
      super.reset();
   }

   public final void paintEntitiesAt(Graphics g, int cellX, int cellY) {
      this.drawEntities(this.entities, g, 0, cellX, cellY);
   }

   /**
    * The cell passed is 0, 0, so for layer 0 only sprites in cell (0, 0) are drawn.
    */
   public final void paintLayer(Graphics g, int layer) {
      this.drawEntities(this.entities, g, layer, 0, 0);
   }
}
