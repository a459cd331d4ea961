/*
 * Runs a group of enemies, one per level-data row, as a single entity. The first update turns each
 * row into a gravity-free physics body in the game's arena, and every later update copies the
 * bodies' positions back into the rows. Collision checks against another group's entity damage or
 * remove enemies according to contact impulse, and paint draws each live enemy's current damage
 * frame. Its one blank sprite is reused as a position cursor for every row.
 */
package unnamed;

import game.CavemenGame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyWave extends Actor2 {
  // One row per enemy: x, y, alive flag (1 = alive), type id, damage frame (0..3).
  public int[][] spawnData;
  private PolygonBody largeSize = PolygonBody.createRect(22, 23);
  private PolygonBody smallSize = PolygonBody.createRect(18, 18);
  public Actor[] enemies;
  private Image blueImage;
  private Image greenImage;
  private Image greenStripImage;
  private Image orangeImage;
  private Image pinkImage;
  private Image pinkStripImage;
  private Image yellowImage;
  /**
   * Both tables have seven slots indexed by type id minus typeBase, so row type ids must lie in
   * 39..45; slot 2 gets the 18 by 18 box, every other slot the 22 by 23 one.
   */
  private PolygonBody[] enemySizes;
  private Image[] enemyImages;
  // Type ids in the level data start at this value.
  private static int typeBase = 39;

  /**
   * Loads all seven enemy images on each construction and leaves enemies empty until the first
   * update builds the bodies.
   */
  private EnemyWave(Sprite[] spriteList, int typeId, int group, int[][] data) {
    super(spriteList, typeId, group);
    layer = 2;
    sprites[0].addFrame(new int[] {0}, 200, true);
    sprites[0].advance(1, 0, 0, false);

    spawnData = data;
    // "go" makes the next update create the physics bodies; nothing here sets it back, so creation
    // happens once.
    state = "go";
    enemies = new Actor[spawnData.length];
    enemySizes = new PolygonBody[7];
    enemyImages = new Image[7];

    blueImage = ImageLoader.loadImage("sprites/enemies/blueEnemy.png", true);
    greenImage = ImageLoader.loadImage("sprites/enemies/greenEnemy.png", true);
    greenStripImage =
        ImageLoader.loadImage("sprites/enemies/greenEnemyS.png", true);
    orangeImage =
        ImageLoader.loadImage("sprites/enemies/orangeEnemy.png", true);
    pinkImage = ImageLoader.loadImage("sprites/enemies/pinkEnemy.png", true);
    pinkStripImage =
        ImageLoader.loadImage("sprites/enemies/pinkEnemyS.png", true);
    yellowImage =
        ImageLoader.loadImage("sprites/enemies/yellowEnemy.png", true);

    enemySizes[0] = largeSize;
    enemySizes[1] = largeSize;
    enemySizes[2] = smallSize;
    enemySizes[3] = largeSize;
    enemySizes[4] = largeSize;
    enemySizes[5] = largeSize;
    enemySizes[6] = largeSize;

    enemyImages[0] = blueImage;
    enemyImages[1] = greenImage;
    enemyImages[2] = greenStripImage;
    enemyImages[3] = orangeImage;
    enemyImages[4] = pinkImage;
    enemyImages[5] = pinkStripImage;
    enemyImages[6] = yellowImage;
  }

  public static Actor2 create(GameCanvas canvas, int x, int y, int reserved,
      int group, int[][] data) {
    return new EnemyWave(new Sprite[] {
        new Sprite(canvas, "sprites/blank.sif", 0, 100, 0, x, y, 0)}, 13,
        group, data);
  }

  public final void handleInput(LevelScene scene, Event event, int time) {
  }

  public final void update(LevelScene scene, int time) {
    // Only animation 1 is stepped; each pass that advance reports as finished lowers loopsLeft.
    switch (sprites[0].animId) {
      case 1:
        if (sprites[0].advance(1, 0, time, true)) {
          loopsLeft--;
        }
        break;
    }

    if (state.equals("go")) {
      for (int i = 0; i < spawnData.length; ++i) {

        // The shared sprite is moved to each row so that the body built below starts at that row's
        // position.
        sprites[0].x = spawnData[i][0];
        sprites[0].y = spawnData[i][1];

        // The new body is also left attached to the sprite, so after the loop the sprite carries
        // the last enemy's body.
        sprites[0].attached =
            new Actor(sprites[0].x, sprites[0].y, enemySizes[spawnData[i][3]
                - typeBase], true);
        enemies[i] = sprites[0].attached;
        ((CavemenGame) scene).arena.add(enemies[i]);
        enemies[i].setGravity(false);
      }
      state = "free";
    }
    // Rows follow the physics bodies on every frame, including bodies already removed, so paint
    // and collision checks read current positions.
    for (int i = 0; i < spawnData.length; ++i) {
      spawnData[i][0] = enemies[i].getPosition().getX();
      spawnData[i][1] = enemies[i].getPosition().getY();
    }

  }

  /**
   * Judges each live enemy against the bodies of the entity passed in by dispatchToEntities, and
   * returns 0 on every path, so a dispatch never stops at this wave.
   */
  public final int checkCollisions(LevelScene scene, Actor2 other, int value) {
    for (int i = 0; i < spawnData.length; ++i) {
      sprites[0].x = spawnData[i][0];
      sprites[0].y = spawnData[i][1];

      // other is the same for every row, so an inactive entity leaves every enemy untouched.
      if (!other.active) {
        continue;
      }

      // A typeId 4 body of radius exactly 80 kills the enemy outright and scores 200 if
      // bonuses are on.
      if (spawnData[i][2] == 1
          && scene.collisionChecker.intersects(other.sprites[0].attached,
              enemies[i], 1) && other.typeId == 4
          && FixedPointSine.fromFixed(other.sprites[0].attached.getShape()
              .getRadius()) == 80) {
        // A kill clears the alive flag, takes the body out of the arena and broadcasts value 15 to
        // the other groups' entities.
        spawnData[i][2] = 0;
        enemies[i].setGravity(false);
        ((CavemenGame) scene).arena.remove(enemies[i]);

        scene.dispatchToEntities(this, 15);
        if (scene.bonusEnabled) {
          scene.addScore(200);
        }
      } else if (other.sprites[0].attached != null
          && !other.state.equals("delete") && other.state.equals("moved")
          && spawnData[i][2] == 1
          && scene.collisionChecker.intersects(other.sprites[0].attached,
              enemies[i], 1)
          && enemies[i].getContacts()[0] != null) {
        // The enemy's first contact impulse sets the outcome: 8 or more kills it and scores; at
        // least 5 but below 8 adds 3 damage; above 0 but below 5 adds 2; 0 or less does nothing.
        if (FixedPointSine.fromFixed(enemies[i].getContacts()[0]
            .getImpulse()) >= 8) {
          spawnData[i][2] = 0;
          enemies[i].setGravity(false);
          ((CavemenGame) scene).arena.remove(enemies[i]);

          scene.dispatchToEntities(this, 15);
          if (scene.bonusEnabled) {
            scene.addScore(200);
          }

        } else if (FixedPointSine.fromFixed(enemies[i].getContacts()[0]
            .getImpulse()) < 8
            && FixedPointSine.fromFixed(enemies[i].getContacts()[0]
                .getImpulse()) >= 5) {
          // Damage is capped at frame 3, and a hit on an enemy already at 3 kills it without
          // score; from 0, a medium hit jumps straight to 3, while weak hits go 0 to 2 to 3.
          if (spawnData[i][4] < 3) {
            spawnData[i][4] += 3;
            if (spawnData[i][4] >= 3) {
              spawnData[i][4] = 3;
            }
            other.consumed = false;
          } else {
            spawnData[i][2] = 0;
            enemies[i].setGravity(false);
            ((CavemenGame) scene).arena.remove(enemies[i]);

            scene.dispatchToEntities(this, 15);
          }

        } else if (FixedPointSine.fromFixed(enemies[i].getContacts()[0]
            .getImpulse()) < 5
            && FixedPointSine.fromFixed(enemies[i].getContacts()[0]
                .getImpulse()) > 0) {
          if (spawnData[i][4] < 3) {
            spawnData[i][4] += 2;
            if (spawnData[i][4] >= 3) {
              spawnData[i][4] = 3;
            }
            other.consumed = false;
          } else {
            spawnData[i][2] = 0;
            enemies[i].setGravity(false);
            ((CavemenGame) scene).arena.remove(enemies[i]);

            scene.dispatchToEntities(this, 15);

          }
        }
      }

      // Entities with a second sprite are also tested through that sprite's body, using that
      // body's own contact impulse; the alive test stops an enemy killed just above from being hit
      // twice.
      if (other.sprites.length == 2 && other.sprites[1].attached != null
          && !other.state.equals("delete") && other.state.equals("moved")
          && spawnData[i][2] == 1
          && scene.collisionChecker.intersects(other.sprites[1].attached,
              enemies[i], 1)) {
        // A missing contact or a zero impulse moves on to the next enemy.
        if (other.sprites[1].attached.getContacts()[0] == null) {
          continue;
        }
        if (FixedPointSine.fromFixed(other.sprites[1].attached.getContacts()[0]
            .getImpulse()) == 0) {
          continue;
        }

        // Here 5 or more kills and scores, while 1 to 4 adds 3 damage, which from any value
        // reaches the cap; consumed is left unchanged on this path.
        if (FixedPointSine.fromFixed(other.sprites[1].attached.getContacts()[0]
            .getImpulse()) >= 5) {
          spawnData[i][2] = 0;
          enemies[i].setGravity(false);
          ((CavemenGame) scene).arena.remove(enemies[i]);

          scene.dispatchToEntities(this, 15);
          if (scene.bonusEnabled) {
            scene.addScore(200);
          }

        } else if (FixedPointSine.fromFixed(other.sprites[1].attached
            .getContacts()[0].getImpulse()) < 5
            && FixedPointSine.fromFixed(other.sprites[1].attached
                .getContacts()[0].getImpulse()) >= 0) {
          if (spawnData[i][4] < 3) {
            spawnData[i][4] += 3;
            if (spawnData[i][4] >= 3) {
              spawnData[i][4] = 3;
            }
          } else {
            spawnData[i][2] = 0;
            enemies[i].setGravity(false);
            ((CavemenGame) scene).arena.remove(enemies[i]);
            scene.dispatchToEntities(this, 15);
          }

        }
      }
    }
    return 0;
  }

  /**
   * Draws only for sprite index 0, once per live enemy, and returns true for that index whether or
   * not anything was drawn.
   */
  public final boolean paint(GameCanvas canvas, Graphics g, int index) {
    if (index == 0) {
      for (int i = 0; i < spawnData.length; ++i) {
        if (spawnData[i][2] == 1) {
          sprites[0].x = spawnData[i][0];
          sprites[0].y = spawnData[i][1];

          // Each image is a strip of four equal frames chosen by the damage value; for example, a
          // 96-pixel-wide image at damage 2 draws the 24-pixel region starting at x 48, centred
          // (anchor 3, HCENTER | VCENTER) on the enemy's screen position.
          g.drawRegion(enemyImages[spawnData[i][3] - typeBase],
              spawnData[i][4]
                  * enemyImages[spawnData[i][3] - typeBase].getWidth() / 4,
              0,
              enemyImages[spawnData[i][3] - typeBase].getWidth() / 4,
              enemyImages[spawnData[i][3] - typeBase].getHeight(), 0,
              sprites[0].x - canvas.camera.camX, sprites[0].y - canvas.camera.camY,
              3);

        }
      }
      return true;
    }
    return false;
  }

}
