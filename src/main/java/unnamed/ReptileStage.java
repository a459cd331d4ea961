package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CavemenGame;

public final class ReptileStage extends Actor2 {

    /**
     * Each spawn row holds x, y, an alive flag (1 alive, 0 removed), a direction and an image id.
     * The id minus frameIndexBase indexes both shapes and images, so only ids 16 to 23 are valid.
     */
    private int[][] spawns;
    private static int frameColumns = 6;
    private PolygonBody bodyLong = PolygonBody.createRect(8, 42);
    private PolygonBody bodyMid = PolygonBody.createRect(8, 32);
    private PolygonBody bodyShort = PolygonBody.createRect(8, 20);
    /**
     * These reuse existing instances: shapes 3, 4 and 5 are the same objects as shapes 2, 1 and 0.
     */
    private PolygonBody bodyShortAlt = bodyShort;
    private PolygonBody bodyMidAlt = bodyMid;
    private PolygonBody bodyLongAlt = bodyLong;
    private PolygonBody bodySquare = PolygonBody.createRect(18, 18);
    private PolygonBody[] shapes = new PolygonBody[8];
    private PolygonBody bodyTriangle = PolygonBody.createRegular(12, 3);
    private Image image1 = ImageLoader.loadImage("sprites/reptile_1.png", true);
    private Image image2 = ImageLoader.loadImage("sprites/reptile_2.png", true);
    private Image image3 = ImageLoader.loadImage("sprites/reptile_3.png", true);
    /**
     * In the same way, images 4, 5 and 6 reuse images 3, 2 and 1.
     */
    private Image image4 = image3;
    private Image image5 = image2;
    private Image image6 = image1;
    private Image image7 = ImageLoader.loadImage("sprites/reptile_7.png", true);
    private Image image8 = ImageLoader.loadImage("sprites/reptile_8.png", true);
    private Image[] images = new Image[8];
    private static int frameIndexBase = 16;
    private Actor[] blocks;
    private Actor2 enemyWave = null;

    private ReptileStage(Sprite[] sprites, int typeId, int group, int[][] spawns) {
        super(sprites, typeId, group);
        layer = 2;

        // animId starts at 0, so this advance selects sequence 1 and sets animId to 1, which is
        // the case update checks.
        sprites[0].addFrame(new int[]{0}, 300, true);
        sprites[0].advance(1, 0, 0, false);
        this.spawns = spawns;
        state = "go";

        // blocks runs parallel to spawns and stays null until the first update spawns them.
        blocks = new Actor[spawns.length];
        shapes[0] = bodyLong;
        shapes[1] = bodyMid;
        shapes[2] = bodyShort;
        shapes[3] = bodyShortAlt;
        shapes[4] = bodyMidAlt;
        shapes[5] = bodyLongAlt;
        shapes[6] = bodySquare;
        shapes[7] = bodyTriangle;
        images[0] = image1;
        images[1] = image2;
        images[2] = image3;
        images[3] = image4;
        images[4] = image5;
        images[5] = image6;
        images[6] = image7;
        images[7] = image8;

    }

    public static Actor2 create(GameCanvas canvas, int x, int y, int reserved, int group, int[][] spawns) {
        // x and y become the starting position of the blank sprite.
        return new ReptileStage(new Sprite[]{new Sprite(canvas, "sprites/blank.sif", 0, 0, 0, x, y, 0)}, 11, group, spawns);
    }

    public final void handleInput(LevelScene scene, Event e, int time) {
    }

    public final void update(LevelScene scene, int time) {
        switch (sprites[0].animId) {
            case 1: // animation for action defined in frameset 1
                // With the 300-tick duration the timer ticks when time is a multiple of 300,
                // and each tick takes one of loopsLeft.
                if (sprites[0].advance(1, 0, time, true)) {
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

                // image ids start at frameIndexBase
                sprites[0].attached = new Actor(sprites[0].x, sprites[0].y, shapes[spawns[i][4] - frameIndexBase], true);
                sprites[0].attached.setAngle(spawns[i][3]);
                blocks[i] = sprites[0].attached;
                ((CavemenGame) scene).arena.add(blocks[i] );

                // This runs after every spawn, so by the end of the loop each spawned actor is
                // without gravity.
                for (int j = 0; j < blocks.length; ++j) {
                    if (blocks[j] != null) {
                        blocks[j].setGravity(false);
                    }
                }
            }

            state = "free";
        }

        // On every update, an actor moving at x velocity 2 or more is given gravity.
        for (int i = 0; i < blocks.length; ++i) {
            if (blocks[i] != null) {
                if (blocks[i].getVelocity().getX() >= 2) {
                    blocks[i].setGravity(true);
                }
            }
        }
        // The scene must hold an entity of type 13, and it must be an EnemyWave. The last match
        // wins and is kept for later updates.
        if (enemyWave == null) {
            for (int i = 0; i < scene.entities.length; ++i) {
                if (scene.entities[i].typeId == 13) {
                    enemyWave = scene.entities[i];
                }
            }
        }

        for (int j = 0; j < spawns.length; j++) {
            for (int i = 0; i < ((EnemyWave)enemyWave).enemies.length; ++i) {
                // contacts of impulse 45 and more remove the enemy at once; contacts from impulse 15
                // raise its value [4] by up to 3, and remove it once that value has reached 3

                if (sprites[0].attached != null && ((EnemyWave)enemyWave).sprites[0].attached != null) {
                    // Only an actor still in place, moving faster than 2 on both axes and
                    // touching the enemy, counts.
                    if (spawns[j][2] == 1 && blocks[j].getVelocity().getX() > 2 && blocks[j].getVelocity().getY() > 2 && Collision.intersect(((EnemyWave)enemyWave).enemies[i], blocks[j] ) != null) {
                        if (((EnemyWave)enemyWave).enemies[i].getContacts()[0] != null) {
                            // An impulse of exactly 0, or one below 15, changes nothing. For
                            // example, a contact of impulse 30 raises the value from 0 to 2 and
                            // one of 20 then raises it to 3. The next contact of impulse 15 or
                            // more removes the enemy.
                            if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) != 0) {
                                if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) < 45) {
                                    if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) < 45 && FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) >= 35) {
                                        if (((EnemyWave)enemyWave).spawnData[i][4] < 3) {
                                            ((EnemyWave)enemyWave).spawnData[i][4] += 3;
                                            if (((EnemyWave)enemyWave).spawnData[i][4] >= 3) {
                                                ((EnemyWave)enemyWave).spawnData[i][4] = 3;
                                            }
                                        } else {
                                            ((EnemyWave)enemyWave).spawnData[i][2] = 0;
                                            ((EnemyWave)enemyWave).enemies[i].setGravity(false);
                                            ((CavemenGame) scene).arena.remove(((EnemyWave)enemyWave).enemies[i]);
                                        }
                                    } else if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) < 35 && FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) >= 25) {
                                        if (((EnemyWave)enemyWave).spawnData[i][4] < 3) {
                                            ((EnemyWave)enemyWave).spawnData[i][4] += 2;
                                            if (((EnemyWave)enemyWave).spawnData[i][4] >= 3) {
                                                ((EnemyWave)enemyWave).spawnData[i][4] = 3;
                                            }
                                        } else {
                                            ((EnemyWave)enemyWave).spawnData[i][2] = 0;
                                            ((EnemyWave)enemyWave).enemies[i].setGravity(false);
                                            ((CavemenGame) scene).arena.remove(((EnemyWave)enemyWave).enemies[i]);
                                        }
                                    } else if (FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) < 25 && FixedPointSine.fromFixed(((EnemyWave)enemyWave).enemies[i].getContacts()[0].getImpulse()) >= 15) {
                                        if (((EnemyWave)enemyWave).spawnData[i][4] < 3) {
                                            ((EnemyWave)enemyWave).spawnData[i][4]++;
                                            if (((EnemyWave)enemyWave).spawnData[i][4] >= 3) {
                                                ((EnemyWave)enemyWave).spawnData[i][4] = 3;
                                            }
                                        } else {
                                            ((EnemyWave)enemyWave).spawnData[i][2] = 0;
                                            ((EnemyWave)enemyWave).enemies[i].setGravity(false);
                                            ((CavemenGame) scene).arena.remove(((EnemyWave)enemyWave).enemies[i]);
                                        }
                                    }
                                } else {
                                    ((EnemyWave)enemyWave).spawnData[i][2] = 0;
                                    ((EnemyWave)enemyWave).enemies[i].setGravity(false);
                                    ((CavemenGame) scene).arena.remove(((EnemyWave)enemyWave).enemies[i]);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public final int checkCollisions(LevelScene scene, Actor2 hitBy, int value) {
        for (int i = 0; i < this.spawns.length; ++i) {
            if (hitBy.sprites[0].attached != null && blocks[i] != null) {
                if (blocks[i].getContacts()[0] != null) {
                    if (scene.collisionChecker.intersects(hitBy.sprites[0].attached, blocks[i], 1)) {
                        // Hitter types 3 to 8 share one rule: a contact impulse of 30 or
                        // more clears the alive flag and takes the actor out of the arena.
                        // blocks[i] is kept, so it is tested again on later calls.
                        if (hitBy.typeId == 3) {
                            if (blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) scene).arena.remove(blocks[i]);
                            }
                        }
                        if (hitBy.typeId == 4) {
                            if (blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) scene).arena.remove(blocks[i]);
                            }
                        }
                        if (hitBy.typeId == 5) {
                            if (blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) scene).arena.remove(blocks[i]);
                            }
                        }
                        if (hitBy.typeId == 6) {
                            if (blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) >= 30) {

                                spawns[i][2] = 0;
                                ((CavemenGame) scene).arena.remove(blocks[i]);
                            }
                        }
                        if (hitBy.typeId == 7) {
                            if (blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) scene).arena.remove(blocks[i]);
                            }
                        }
                        if (hitBy.typeId == 8) {
                            if (blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) >= 30) {
                                spawns[i][2] = 0;
                                ((CavemenGame) scene).arena.remove(blocks[i]);
                            }
                        }
                    }
                    // A hitter with two sprites is also tested with its second sprite, even when
                    // the first missed. In that test, any impulse above 7 removes the spawn.
                    if (hitBy.sprites.length == 2) {
                        if (scene.collisionChecker.intersects(hitBy.sprites[1].attached, blocks[i], 1)) {
                            if (blocks[i].getContacts()[0] != null && FixedPointSine.fromFixed(blocks[i].getContacts()[0].getImpulse()) > 7) {
                                spawns[i][2] = 0;
                                ((CavemenGame) scene).arena.remove(blocks[i]);
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    public final boolean paint(GameCanvas canvas, Graphics g, int index) {
        // Spawns are drawn only when index is 0, and only while their alive flag is 1. The
        // result tells whether this pass drew.
        if (index == 0) {
            for (int i = 0; i < spawns.length; i++) {
                if (spawns[i][2] == 1) {
                    sprites[0].x = blocks[i].getPosition().getX();
                    sprites[0].y = blocks[i].getPosition().getY();
                    // Exactly 0, 359, 89 and 90 degrees skip the angle arithmetic and draw frame
                    // 0, either unrotated or with transform 5 (a 90-degree rotation).
                    if (FixedPointSine.toDegrees(blocks[i].getAngle()) != 359 && FixedPointSine.toDegrees(blocks[i].getAngle()) != 0 && FixedPointSine.toDegrees(blocks[i].getAngle()) != 89 && FixedPointSine.toDegrees(blocks[i].getAngle()) != 90) {
                        Image image = images[spawns[i][4] - frameIndexBase];
                        int screenX = sprites[0].x - canvas.camera.scrollX;
                        int screenY = sprites[0].y - canvas.camera.scrollY;
                        int angle = blocks[i].getAngle();
                        // the angle is fixed point with pi = 52707178; it is shifted by half a frame
                        // step and wrapped at 2 pi, then split into a quarter turn and a frame within it
                        int turn;
                        // With frameColumns 6, the half step is 2196132 and the frame step is 4392264.
                        // An angle of pi/2 (26353589) gives turn 28549721, quarter 1 and frame 0.
                        if ((turn = angle + 52707178 / (4 * frameColumns)) > 105414356) {
                            turn -= 105414356;
                        }
                        int quarter = turn / 26353589;
                        int frame = (turn - quarter * 26353589) / (52707178 / (2 * frameColumns));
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
                                image.getWidth() / frameColumns, image.getHeight(),
                                transform,
                                screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        if (FixedPointSine.toDegrees(blocks[i].getAngle()) == 359 || FixedPointSine.toDegrees(blocks[i].getAngle()) == 0) {
                            g.drawRegion(images[spawns[i][4] - frameIndexBase], 0, 0,
                                    images[spawns[i][4] - frameIndexBase].getWidth() / frameColumns, images[spawns[i][4] - frameIndexBase].getHeight(),
                                    0,
                                    sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (FixedPointSine.toDegrees(blocks[i].getAngle()) == 89 || FixedPointSine.toDegrees(blocks[i].getAngle()) == 90) {
                            g.drawRegion(images[spawns[i][4] - frameIndexBase], 0, 0,
                                    images[spawns[i][4] - frameIndexBase].getWidth() / frameColumns, images[spawns[i][4] - frameIndexBase].getHeight(),
                                    5,
                                    sprites[0].x - canvas.camera.scrollX, sprites[0].y - canvas.camera.scrollY, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
            }

            return true;
        }
        return false;
    }
}
