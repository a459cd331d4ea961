package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CavemenGame;

public final class ReptileStage extends Actor2 {

    /**
     * Each spawn row holds x, y, an alive flag (1 alive, 0 removed), a direction and an image id.
     * The id minus spriteOffset indexes both shapes and images, so only ids 16 to 23 are valid.
     */
    private int[][] spawns;
    private static int frameDiv = 6;
    private PolygonBody bodyTall = PolygonBody.createRect(8, 42);
    private PolygonBody bodyMid = PolygonBody.createRect(8, 32);
    private PolygonBody bodySmall = PolygonBody.createRect(8, 20);
    /**
     * These reuse existing instances: shapes 3, 4 and 5 are the same objects as shapes 2, 1 and 0.
     */
    private PolygonBody bodyAlt = bodySmall;
    private PolygonBody bodyAltTwo = bodyMid;
    private PolygonBody bodyTallAlt = bodyTall;
    private PolygonBody bodyWide = PolygonBody.createRect(18, 18);
    private PolygonBody[] shapes = new PolygonBody[8];
    private PolygonBody bodyFlat = PolygonBody.createRegular(12, 3);
    private Image spriteA = ImageLoader.loadImage("sprites/reptile_1.png", true);
    private Image spriteB = ImageLoader.loadImage("sprites/reptile_2.png", true);
    private Image spriteC = ImageLoader.loadImage("sprites/reptile_3.png", true);
    /**
     * In the same way, images 3, 4 and 5 reuse images 2, 1 and 0.
     */
    private Image spriteD = spriteC;
    private Image spriteE = spriteB;
    private Image spriteF = spriteA;
    private Image spriteG = ImageLoader.loadImage("sprites/reptile_7.png", true);
    private Image spriteH = ImageLoader.loadImage("sprites/reptile_8.png", true);
    private Image[] images = new Image[8];
    private static int spriteOffset = 16;
    private Actor[] actors;
    private Actor2 enemyGroup = null;

    private ReptileStage(Sprite[] group, int apex, int jumpLimit, int[][] inData) {
        super(group, apex, jumpLimit);
        layer = 2;

        // animId starts at 0, so this advance selects sequence 1 and sets animId to 1, which is
        // the case update checks.
        sprites[0].addFrame(new int[]{0}, 300, true);
        sprites[0].advance(1, 0, 0, false);
        this.spawns = inData;
        state = "go";

        // actors runs parallel to spawns and stays null until the first update spawns them.
        actors = new Actor[spawns.length];
        shapes[0] = bodyTall;
        shapes[1] = bodyMid;
        shapes[2] = bodySmall;
        shapes[3] = bodyAlt;
        shapes[4] = bodyAltTwo;
        shapes[5] = bodyTallAlt;
        shapes[6] = bodyWide;
        shapes[7] = bodyFlat;
        images[0] = spriteA;
        images[1] = spriteB;
        images[2] = spriteC;
        images[3] = spriteD;
        images[4] = spriteE;
        images[5] = spriteF;
        images[6] = spriteG;
        images[7] = spriteH;

    }

    public static Actor2 create(GameCanvas t1, int scrollPos, int stageNum, int shift, int modCount, int[][] inData) {
        // scrollPos and stageNum become the starting x and y of the blank sprite.
        return new ReptileStage(new Sprite[]{new Sprite(t1, "sprites/blank.sif", 0, 0, 0, scrollPos, stageNum, 0)}, 11, modCount, inData);
    }

    public final void handleInput(LevelScene t, Event e, int modCount) {
    }

    public final void update(LevelScene t, int modCount) {
        switch (sprites[0].animId) {
            case 1: // animation for action defined in frameset 1
                // With the 300-tick duration the timer ticks when modCount is a multiple of 300,
                // and each tick takes one of loopsLeft.
                if (sprites[0].advance(1, 0, modCount, true)) {
                    loopsLeft--;
                }
                break;
        }

        // Spawning happens on the first update only; after that the state stays free.
        if (state.equals("go")) {
            // spawn them using the data from the stage file
            for (int i = 0; i < this.spawns.length; ++i) {
                // 0=x, 1=y, 2=alive flag, 3=direction, 4=image id

                sprites[0].x = spawns[i][0];
                sprites[0].y = spawns[i][1];

                // image ids start at spriteOffset
                sprites[0].attached = new Actor(sprites[0].x, sprites[0].y, shapes[spawns[i][4] - spriteOffset], true);
                sprites[0].attached.setAngle(spawns[i][3]);
                actors[i] = sprites[0].attached;
                ((CavemenGame) t).arena.add(actors[i] );

                // This runs after every spawn, so by the end of the loop each spawned actor is
                // without gravity.
                for (int j = 0; j < actors.length; ++j) {
                    if (actors[j] != null) {
                        actors[j].setEnabled(false);
                    }
                }
            }

            state = "free";
        }

        // On every update, an actor moving at x velocity 2 or more is given gravity.
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i] != null) {
                if (actors[i].getVelocity().getX() >= 2) {
                    actors[i].setEnabled(true);
                }
            }
        }
        // The scene must hold an entity of type 13, and it must be an EnemyWave. The last match
        // wins and is kept for later updates.
        if (enemyGroup == null) {
            for (int i = 0; i < t.entities.length; ++i) {
                if (t.entities[i].typeId == 13) {
                    enemyGroup = t.entities[i];
                }
            }
        }

        for (int j = 0; j < spawns.length; j++) {
            for (int i = 0; i < ((EnemyWave)enemyGroup).enemies.length; ++i) {
                // contacts of impulse 45 and more remove the enemy at once; contacts from impulse 15
                // raise its value [4] by up to 3, and remove it once that value has reached 3

                if (sprites[0].attached != null && ((EnemyWave)enemyGroup).sprites[0].attached != null) {
                    // Only an actor still in place, moving faster than 2 on both axes and
                    // touching the enemy, counts.
                    if (spawns[j][2] == 1 && actors[j].getVelocity().getX() > 2 && actors[j].getVelocity().getY() > 2 && Collision.intersect(((EnemyWave)enemyGroup).enemies[i], actors[j] ) != null) {
                        if (((EnemyWave)enemyGroup).enemies[i].getContacts()[0] != null) {
                            // An impulse of exactly 0, or one below 15, changes nothing. For
                            // example, a contact of impulse 30 raises the value from 0 to 2 and
                            // one of 20 then raises it to 3. The next contact of impulse 15 or
                            // more removes the enemy.
                            if (FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) != 0) {
                                if (FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) < 45) {
                                    if (FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) < 45 && FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) >= 35) {
                                        if (((EnemyWave)enemyGroup).spawnData[i][4] < 3) {
                                            if (((EnemyWave)enemyGroup).spawnData[i][4] < 3) {
                                                ((EnemyWave)enemyGroup).spawnData[i][4] += 3;
                                            }
                                            if (((EnemyWave)enemyGroup).spawnData[i][4] >= 3) {
                                                ((EnemyWave)enemyGroup).spawnData[i][4] = 3;
                                            }
                                        } else {
                                            ((EnemyWave)enemyGroup).spawnData[i][2] = 0;
                                            ((EnemyWave)enemyGroup).enemies[i].setEnabled(false);
                                            ((CavemenGame) t).arena.remove(((EnemyWave)enemyGroup).enemies[i]);
                                        }
                                    } else if (FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) < 35 && FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) >= 25) {
                                        if (((EnemyWave)enemyGroup).spawnData[i][4] < 3) {
                                            if (((EnemyWave)enemyGroup).spawnData[i][4] < 3) {
                                                ((EnemyWave)enemyGroup).spawnData[i][4] += 2;
                                            }
                                            if (((EnemyWave)enemyGroup).spawnData[i][4] >= 3) {
                                                ((EnemyWave)enemyGroup).spawnData[i][4] = 3;
                                            }
                                        } else {
                                            ((EnemyWave)enemyGroup).spawnData[i][2] = 0;
                                            ((EnemyWave)enemyGroup).enemies[i].setEnabled(false);
                                            ((CavemenGame) t).arena.remove(((EnemyWave)enemyGroup).enemies[i]);
                                        }
                                    } else if (FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) < 25 && FixedPointSine.fromFixed(((EnemyWave)enemyGroup).enemies[i].getContacts()[0].getImpulse()) >= 15) {
                                        if (((EnemyWave)enemyGroup).spawnData[i][4] < 3) {
                                            if (((EnemyWave)enemyGroup).spawnData[i][4] < 3) {
                                                ((EnemyWave)enemyGroup).spawnData[i][4]++;
                                            }
                                            if (((EnemyWave)enemyGroup).spawnData[i][4] >= 3) {
                                                ((EnemyWave)enemyGroup).spawnData[i][4] = 3;
                                            }
                                        } else {
                                            ((EnemyWave)enemyGroup).spawnData[i][2] = 0;
                                            ((EnemyWave)enemyGroup).enemies[i].setEnabled(false);
                                            ((CavemenGame) t).arena.remove(((EnemyWave)enemyGroup).enemies[i]);
                                        }
                                    }
                                } else {
                                    ((EnemyWave)enemyGroup).spawnData[i][2] = 0;
                                    ((EnemyWave)enemyGroup).enemies[i].setEnabled(false);
                                    ((CavemenGame) t).arena.remove(((EnemyWave)enemyGroup).enemies[i]);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public final int checkCollisions(LevelScene t, Actor2 hitBy, int modCount) {
        for (int i = 0; i < this.spawns.length; ++i) {
            if (hitBy.sprites[0].attached != null && actors[i] != null) {
                if (actors[i].getContacts()[0] != null) {
                    if (t.collisionChecker.isPairLinked(hitBy.sprites[0].attached, actors[i], 1)) {
                        // Hitter types 3 to 8 share one rule: a contact impulse of 30 or
                        // more clears the alive flag and takes the actor out of the arena.
                        // actors[i] is kept, so it is tested again on later calls.
                        if (hitBy.typeId == 3) {
                            if (actors[i].getContacts()[0] != null && FixedPointSine.fromFixed(actors[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) t).arena.remove(actors[i]);
                            }
                        }
                        if (hitBy.typeId == 4) {
                            if (actors[i].getContacts()[0] != null && FixedPointSine.fromFixed(actors[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) t).arena.remove(actors[i]);
                            }
                        }
                        if (hitBy.typeId == 5) {
                            if (actors[i].getContacts()[0] != null && FixedPointSine.fromFixed(actors[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) t).arena.remove(actors[i]);
                            }
                        }
                        if (hitBy.typeId == 6) {
                            if (actors[i].getContacts()[0] != null && FixedPointSine.fromFixed(actors[i].getContacts()[0].getImpulse()) >= 30) {

                                spawns[i][2] = 0;
                                ((CavemenGame) t).arena.remove(actors[i]);
                            }
                        }
                        if (hitBy.typeId == 7) {
                            if (actors[i].getContacts()[0] != null && FixedPointSine.fromFixed(actors[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) t).arena.remove(actors[i]);
                            }
                        }
                        if (hitBy.typeId == 8) {
                            if (actors[i].getContacts()[0] != null && FixedPointSine.fromFixed(actors[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) t).arena.remove(actors[i]);
                            }
                        }
                    }
                    // A hitter with two sprites is also tested with its second sprite, even when
                    // the first missed. In that test, any impulse above 7 removes the spawn.
                    if (hitBy.sprites.length == 2) {
                        if (t.collisionChecker.isPairLinked(hitBy.sprites[1].attached, actors[i], 1)) {
                            if (actors[i].getContacts()[0] != null && FixedPointSine.fromFixed(actors[i].getContacts()[0].getImpulse()) > 7) {
                                spawns[i][2] = 0;
                                ((CavemenGame) t).arena.remove(actors[i]);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public final boolean paint(GameCanvas t, Graphics g, int modCount) {
        // Spawns are drawn only when modCount is 0, and only while their alive flag is 1. The
        // result tells whether this pass drew.
        if (modCount == 0) {
            for (int i = 0; i < spawns.length; i++) {
                if (spawns[i][2] == 1) {
                    sprites[0].x = actors[i].getPosition().getX();
                    sprites[0].y = actors[i].getPosition().getY();
                    // Exactly 0, 359, 89 and 90 degrees skip the angle arithmetic and draw frame
                    // 0, either unrotated or with transform 5 (a 90-degree rotation).
                    if (FixedPointSine.toDegrees(actors[i].getAngle()) != 359 && FixedPointSine.toDegrees(actors[i].getAngle()) != 0 && FixedPointSine.toDegrees(actors[i].getAngle()) != 89 && FixedPointSine.toDegrees(actors[i].getAngle()) != 90) {
                        Image image = images[spawns[i][4] - spriteOffset];
                        int screenX = sprites[0].x - t.camera.scrollX;
                        int screenY = sprites[0].y - t.camera.scrollY;
                        int angle = actors[i].getAngle();
                        // the angle is fixed point with pi = 52707178; it is shifted by half a frame
                        // step and wrapped at 2 pi, then split into a quarter turn and a frame within it
                        int turn;
                        // With frameDiv 6, the half step is 2196132 and the frame step is 4392264.
                        // An angle of pi/2 (26353589) gives turn 28549721, quarter 1 and frame 0.
                        if ((turn = angle + 52707178 / (4 * frameDiv)) > 105414356) {
                            turn -= 105414356;
                        }
                        int quarter = turn / 26353589;
                        int frame = (turn - quarter * 26353589) / (52707178 / (2 * frameDiv));
                        int transform = 0;
                        // Transforms 5, 3 and 6 rotate the strip frame by 90, 180 and 270 degrees
                        // for quarters 1, 2 and 3.
                        switch (quarter) {
                            case 1:
                                transform = 5;
                                break;
                            case 2:
                                transform = 3;
                                break;
                            case 3:
                                transform = 6;
                                break;
                            default:
                                break;
                        }
                        // The strip holds 6 frames across, and each frame is as wide as the image
                        // is high. This is because x steps by the height while the width is a
                        // sixth.
                        g.drawRegion(image, frame * image.getHeight(), 0,
                                image.getWidth() / 6, image.getHeight(),
                                transform,
                                screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        if (FixedPointSine.toDegrees(actors[i].getAngle()) == 359 || FixedPointSine.toDegrees(actors[i].getAngle()) == 0) {
                            g.drawRegion(images[spawns[i][4] - spriteOffset], 0, 0,
                                    images[spawns[i][4] - spriteOffset].getWidth() / 6, images[spawns[i][4] - spriteOffset].getHeight(),
                                    0,
                                    sprites[0].x - t.camera.scrollX, sprites[0].y - t.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (FixedPointSine.toDegrees(actors[i].getAngle()) == 89 || FixedPointSine.toDegrees(actors[i].getAngle()) == 90) {
                            g.drawRegion(images[spawns[i][4] - spriteOffset], 0, 0,
                                    images[spawns[i][4] - spriteOffset].getWidth() / 6, images[spawns[i][4] - spriteOffset].getHeight(),
                                    5,
                                    sprites[0].x - t.camera.scrollX, sprites[0].y - t.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }

            return true;
        }
        return false;
    }
}
