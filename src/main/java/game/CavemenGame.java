package game;

import bbs.framework.starter.BBSStarter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.Actor2;
import unnamed.CollisionChecker;
import unnamed.Event;
import unnamed.ImageLoader;
import unnamed.Layer;
import unnamed.LevelScene;
import unnamed.LoadingTask;
import unnamed.Mover;
import unnamed.Point;
import unnamed.PhysicsWorld;
import unnamed.PlayerFighter;
import unnamed.PolygonBody;
import unnamed.PuppetLoader;
import unnamed.SaveStore;
import unnamed.ActorGroup;
import unnamed.TileMap;

public final class CavemenGame extends LevelScene {
    private int levelGroup = 1;
    private Image pauseIcon, playIcon, backIcon;
    public Actor2 hero;
    public Vector projectiles;
    public FlagSet progress;
    private int tickCounter;
    public ScatterSpawner arena;
    private PhysicsWorld physicsWorld;
    private Actor2 lastProjectile;
    private PolygonBody projectileShape = PolygonBody.createRegular(14, 6);
    private static int idleTicks = 0;
    public boolean simulating = false;
    private char[] scoreDigits = new char[6];
    private Image goldIcon;
    private Image titleImage;
    public int goldCount = 0;
    public int[][] enemies;
    public int[][] stoneBlocks;
    public int[][] woodBlocks;
    public int[][] iceBlocks;
    public int[][] glassBlocks;
    public int[][] targets;
    private int[][] hazards;
    private int[][] decorations;
    public int[][] bonuses;
    private int[][] springs;
    private Vector pendingJoints;
    private int enemyCount, stoneCount, targetCount, decorCount, hazardCount;
    private int woodCount, iceCount, glassCount, bonusCount, springCount;
    private int levelIndex;
    private PuppetLoader levelData;
    private int targetsDestroyed;
    private Image platformImage, platformImage2;
    private Image[] decorImages;

    public CavemenGame(BBSStarter starter) {
        super(starter);
        SaveStore store = new SaveStore("Cavemen");
        String rawAll = store.read("cAll");
        String rawWorld1 = store.read("c1");
        String rawWorld2 = store.read("c2");
        String rawWorld3 = store.read("c3");
        String rawGold10 = store.read("g10");
        String rawGold25 = store.read("g25");
        int world1 = 0, world2 = 0, world3 = 0, gold10 = 0, gold25 = 0, all = 0;
        if (!rawAll.equals(""))
            all = Integer.parseInt(rawAll);
        store.write("cAll", String.valueOf(all));
        if (!rawWorld1.equals(""))
            world1 = Integer.parseInt(rawWorld1);
        store.write("c1", String.valueOf(world1));
        if (!rawWorld2.equals(""))
            world2 = Integer.parseInt(rawWorld2);
        store.write("c2", String.valueOf(world2));
        if (!rawWorld3.equals(""))
            world3 = Integer.parseInt(rawWorld3);
        store.write("c3", String.valueOf(world3));
        if (!rawGold10.equals(""))
            gold10 = Integer.parseInt(rawGold10);
        store.write("g10", String.valueOf(gold10));
        if (!rawGold25.equals(""))
            gold25 = Integer.parseInt(rawGold25);
        store.write("g25", String.valueOf(gold25));
        store.commit();
        progress = new FlagSet(all, world1, world2, world3, gold10, gold25);
        projectiles = new Vector();
        goldIcon = ImageLoader.loadImage("sprites/goldnorm.png", true);
        titleImage = ImageLoader.loadImage("menu/title.png", true);
    }

    protected final CollisionChecker createCollisionChecker() {
        return new LevelObjectLoader();
    }

    public final String[] getFontNames() {
        return new String[] { "badaboombb24sred", "badaboombb12sred", "badaboombb24swhite", "badaboombb12swhite", "badaboombb24sblack", "badaboombb12sblack" };
    }

    public final Mover createMenu() {
        return new MainMenu(this);
    }

    public final LoadingTask createLoadingScreen() {
        return new GreenBar(this, 4);
    }

    public final Layer createLayer() {
        return new BlankList(this);
    }

    public final void loadLevel() {
        reset();
        // Some levels reuse the layout of another level index
        if (this.level == 18 || this.level == 22)
            levelIndex = this.level + 2;
        else if (this.level == 19)
            levelIndex = 17;
        else if (this.level == 21)
            levelIndex = this.level - 4;
        else if (this.level == 23)
            levelIndex = this.level - 3;
        else if (this.level == 25)
            levelIndex = 20;
        else if (this.level == 27)
            levelIndex = 22;
        else if (this.level == 32)
            levelIndex = 26;
        else if (this.level == 34)
            levelIndex = 38;
        else if (this.level == 35)
            levelIndex = 41;
        else if (this.level == 36)
            levelIndex = 38;
        else
            levelIndex = this.level;
        simulating = false;
        levelGroup = this.level < 17 ? 0 : (this.level > 16 && this.level < 33 ? 1 : (this.level > 32 && this.level < 49 ? 2 : 4));
        if (this.level > 0 && this.level <= 16)
            levelData = new PuppetLoader(this, "caveman1", false);
        if (this.level > 16 && this.level <= 32)
            levelData = new PuppetLoader(this, "caveman2", false);
        if (this.level > 32 && this.level <= 48)
            levelData = new PuppetLoader(this, "caveman3", false);
        pendingJoints = new Vector();
        decorImages = new Image[5];
        for (int objectIndex = 0; objectIndex < levelData.frames[0][levelIndex - 1 - (levelGroup << 4)].length; objectIndex++) {
            int objectType = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex][0];
            if (objectType >= 0 && objectType < 8)
                stoneCount++;
            if (objectType >= 8 && objectType < 16)
                woodCount++;
            if (objectType >= 16 && objectType < 24)
                iceCount++;
            if (objectType >= 24 && objectType < 32)
                glassCount++;
            if (objectType == 32)
                enemyCount++;
            if (objectType >= 33 && objectType < 38)
                decorCount++;
            if (objectType == 38)
                hazardCount++;
            if (objectType > 38 && objectType < 46)
                targetCount++;
            if (objectType == 46)
                bonusCount++;
            if (objectType == 47)
                springCount++;
        }
        stoneBlocks = new int[stoneCount][5];
        woodBlocks = new int[woodCount][5];
        iceBlocks = new int[iceCount][5];
        glassBlocks = new int[glassCount][5];
        enemies = new int[enemyCount][3];
        targets = new int[targetCount][5];
        decorations = new int[decorCount][4];
        hazards = new int[hazardCount][5];
        bonuses = new int[bonusCount][5];
        springs = new int[springCount][3];
        for (int objectIndex = 0; objectIndex < stoneCount; objectIndex++) {
            stoneBlocks[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex][2] + 540;
            stoneBlocks[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex][3] + 350;
            stoneBlocks[objectIndex][2] = 1;
            stoneBlocks[objectIndex][3] = 15 * (levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex][1] - 1);
            stoneBlocks[objectIndex][4] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex][0];
        }
        for (int objectIndex = 0; objectIndex < woodCount; objectIndex++) {
            woodBlocks[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount][2] + 540;
            woodBlocks[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount][3] + 350;
            woodBlocks[objectIndex][2] = 1;
            woodBlocks[objectIndex][3] = 15 * (levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount][1] - 1);
            woodBlocks[objectIndex][4] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount][0];
        }
        for (int objectIndex = 0; objectIndex < iceCount; objectIndex++) {
            iceBlocks[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount][2] + 540;
            iceBlocks[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount][3] + 350;
            iceBlocks[objectIndex][2] = 1;
            iceBlocks[objectIndex][3] = 15 * (levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount][1] - 1);
            iceBlocks[objectIndex][4] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount][0];
        }
        for (int objectIndex = 0; objectIndex < glassCount; objectIndex++) {
            glassBlocks[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount][2] + 540;
            glassBlocks[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount][3] + 350;
            glassBlocks[objectIndex][2] = 1;
            glassBlocks[objectIndex][3] = 15 * (levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount][1] - 1);
            glassBlocks[objectIndex][4] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount][0];
        }
        for (int objectIndex = 0; objectIndex < enemyCount; objectIndex++) {
            enemies[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount][2] + 540;
            enemies[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount][3] + 320;
            enemies[objectIndex][2] = 1;
        }
        for (int objectIndex = 0; objectIndex < targetCount; objectIndex++) {
            targets[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount][2] + 540;
            targets[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount][3] + 350;
            targets[objectIndex][2] = 1;
            targets[objectIndex][3] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount][0];
            targets[objectIndex][4] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount][1] - 1;
        }
        for (int objectIndex = 0; objectIndex < decorCount; objectIndex++) {
            decorations[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount][2] + 540;
            decorations[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount][3] + 320;
            decorations[objectIndex][2] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount][1] - 1;
            decorations[objectIndex][3] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount][0];
        }
        for (int objectIndex = 0; objectIndex < hazardCount; objectIndex++) {
            hazards[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount][2] + 540;
            hazards[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount][3] + 320;
            hazards[objectIndex][2] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount][1] - 1;
            hazards[objectIndex][3] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount][0];
        }
        for (int objectIndex = 0; objectIndex < bonusCount; objectIndex++) {
            bonuses[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount + hazardCount][2] + 540;
            bonuses[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount + hazardCount][3] + 350;
            bonuses[objectIndex][2] = 1;
            bonuses[objectIndex][3] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount + hazardCount][1] - 1;
        }
        for (int objectIndex = 0; objectIndex < springCount; objectIndex++) {
            springs[objectIndex][0] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount + hazardCount + bonusCount][2] + 540;
            springs[objectIndex][1] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount + hazardCount + bonusCount][3] + 540;
            springs[objectIndex][2] = levelData.frames[0][levelIndex - 1 - (levelGroup << 4)][objectIndex + stoneCount + woodCount + iceCount + glassCount + enemyCount + targetCount + decorCount + hazardCount + bonusCount][1] - 1;
        }
        pauseIcon = ImageLoader.loadImage("menu/pause.png", true);
        playIcon = ImageLoader.loadImage("menu/play.png", true);
        backIcon = ImageLoader.loadImage("menu/back.png", true);
        platformImage = ImageLoader.loadImage("sprites/platform.png", true);
        platformImage2 = ImageLoader.loadImage("sprites/platform3.png", true);
        decorImages[0] = platformImage;
        decorImages[1] = platformImage2;
        decorImages[2] = platformImage;
        decorImages[3] = platformImage2;
        decorImages[4] = platformImage;
        ActorGroup simulation = new ActorGroup();
        this.physicsWorld = new PhysicsWorld();
        this.camera = new TileMap();
        String[][] objectData = loadLevel(this.level);
        this.loadingTask.total = 5 + objectData.length;
        this.camera.load(this, (this.level < 13) ? 1 : (this.level < 25 ? 2 : ((this.level < 37) ? 3 : ((this.level < 65) ? 4 : 5))), 5, 0, 0, 1, false);
        this.loadingTask.advance(this);
        for (int objectIndex = 0; objectIndex < objectData.length; objectIndex++) {
            this.collisionChecker.loadObject(this, objectData[objectIndex], objectIndex);
            this.loadingTask.advance(this);
        }
        flushEntities();
        this.loadingTask.advance(this);
        int[] boundX = { 0, 0, this.camera.pixelWidth, this.camera.pixelWidth, 0 };
        int[] boundY = { 0, this.camera.pixelHeight - 105, this.camera.pixelHeight - 105, 0, 0 };
        for (int i = 0, j = 4; i < 5; j = i++) {
            this.physicsWorld.addJoint(new Point(boundX[i] << 12, boundY[i] << 12), new Point(boundX[j] << 12, boundY[j] << 12), (short) 0);
        }
        for (int hazardIndex = 0; hazardIndex < hazards.length; hazardIndex++) {
            if (this.hazards[hazardIndex][2] == 0)
                this.pendingJoints.addElement(new PointF(this.hazards[hazardIndex][0], this.hazards[hazardIndex][1] + 52));
            else if (this.hazards[hazardIndex][2] == 1) {
                this.pendingJoints.addElement(new PointF(this.hazards[hazardIndex][0], this.hazards[hazardIndex][1] + 52));
                int previous = this.pendingJoints.size() - 1;
                for (int current = 0; current < this.pendingJoints.size(); current++) {
                    this.physicsWorld.addJoint(new Point(((PointF) this.pendingJoints.elementAt(current)).x << 12, ((PointF) this.pendingJoints.elementAt(current)).y << 12), new Point(((PointF) this.pendingJoints.elementAt(previous)).x << 12, ((PointF) this.pendingJoints.elementAt(previous)).y << 12), (short) 2);
                    previous = current;
                }
                this.pendingJoints.removeAllElements();
            }
        }
        this.loadingTask.advance(this);
        simulation.setWorld(this.physicsWorld);
        simulation.getGround().getShape().setFriction(90);
        simulation.getGround().getShape().setRestitution(50);
        simulation.getGround().attach(Point.ZERO, Point.ZERO, (short) 0);
        projectileShape.setFriction(70);
        projectileShape.setRestitution(50);
        this.loadingTask.advance(this);
        arena = new ScatterSpawner(simulation, this);
        arena.scatter();
        syncPieceBodies();
        this.loadingTask.advance(this);
        arena.setGravity(80);
        this.loadingTask.advance(this);
    }

    protected final void handleKeyAction(int keyCode) {
        switch (keyCode) {
        case 1:
            if (this.state == 5 || this.state == 6)
                if (this.state != 6) {
                    pause();
                    break;
                } else {
                    idleTicks = 0;
                    resumeLevel();
                }
            break;
        case 2:
            if (this.state == 5 || this.state == 6) {
                idleTicks = 0;
                this.enemyCount = 0;
                this.targetCount = 0;
                this.hazardCount = 0;
                this.decorCount = 0;
                this.stoneCount = 0;
                this.woodCount = 0;
                this.iceCount = 0;
                this.glassCount = 0;
                this.springCount = 0;
                this.bonusCount = 0;
                this.projectiles.removeAllElements();
                this.simulating = false;
                changeScreen(2);
            }
            break;
        }
    }

    public final void paintLevel(Graphics g) {
        int frameRow;
        if (this.state == 9) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            drawText(g, this.screenWidth / 2, this.screenHeight / 2, "Tabriklaymiz!yutdingiz!", null, 2, 1);
            return;
        }
        this.camera.draw(this, g);
        for (int k = 0; k < this.decorations.length; k++) {
            Image decorImage = this.decorImages[this.decorations[k][3] - 33];
            int x = this.decorImages[this.decorations[k][3] - 33].getWidth() / 3 * (this.decorations[k][2] % 3);
            int frameHeight = this.decorImages[this.decorations[k][3] - 33].getHeight() / 5;
            if (this.decorations[k][2] >= 3) {
                if (this.decorations[k][2] < 6)
                    frameRow = 1;
                else if (this.decorations[k][2] < 9)
                    frameRow = 2;
                else if (this.decorations[k][2] < 12)
                    frameRow = 3;
                else if (this.decorations[k][2] < 15)
                    frameRow = 4;
                else
                    frameRow = 0;
            } else
                frameRow = 0;
            g.drawRegion(decorImage, x, frameHeight * frameRow, this.decorImages[this.decorations[k][3] - 33].getWidth() / 3, this.decorImages[this.decorations[k][3] - 33].getHeight() / 5, 0, this.decorations[k][0] - this.camera.scrollX, this.decorations[k][1] - this.camera.scrollY + this.decorImages[this.decorations[k][3] - 33].getHeight() / 8 + this.decorImages[this.decorations[k][3] - 33].getHeight() / 5, 3);
        }
        if (this.state == 6)
            drawText(g, this.screenWidth / 2, this.screenHeight / 2, "Pauza", null, 2, 1);
        g.drawImage(this.goldIcon, 2, 0, 0);
        drawText(g, this.goldIcon.getWidth() << 1, 2, null, formatNumber(this.goldCount), 2, 1);
        g.setColor(138, 0, 0);
        if (!((PlayerFighter) this.hero).introDone) {
            g.fillTriangle(((PlayerFighter) this.hero).elbowPos.x + 10 - this.camera.scrollX, ((PlayerFighter) this.hero).elbowPos.y, ((PlayerFighter) this.hero).handPos.x + 10 - this.camera.scrollX, ((PlayerFighter) this.hero).handPos.y - 10, ((PlayerFighter) this.hero).wristPos.x - this.camera.scrollX, ((PlayerFighter) this.hero).wristPos.y);
            g.fillTriangle(((PlayerFighter) this.hero).wristPos.x - this.camera.scrollX, ((PlayerFighter) this.hero).wristPos.y, ((PlayerFighter) this.hero).handPos.x + 10 - this.camera.scrollX, ((PlayerFighter) this.hero).handPos.y - 10, ((PlayerFighter) this.hero).tipPos.x - this.camera.scrollX, ((PlayerFighter) this.hero).tipPos.y);
        }

        if (this.state == 6)
            g.drawImage(this.playIcon, 5, this.screenHeight - this.playIcon.getHeight(), 0);
        else
            g.drawImage(this.pauseIcon, 5, this.screenHeight - this.pauseIcon.getHeight(), 0);
        g.drawImage(this.backIcon, this.screenWidth - 30, this.screenHeight - this.backIcon.getHeight(), 0);
        if (this.projectiles.isEmpty() && this.targetsDestroyed < this.targets.length && this.targetCount != 0 && ((PlayerFighter) this.hero).sprites[0].x < -10) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(loadImage("menu/loose.png"), this.screenWidth / 2, this.screenHeight / 2, 3);
            g.drawImage(this.titleImage, this.screenWidth / 2, this.titleImage.getHeight(), 3);
            g.drawImage(this.goldIcon, this.screenWidth / 2 - this.goldIcon.getWidth() + 5, this.titleImage.getHeight() - this.goldIcon.getHeight() / 15, 3);
            drawText(g, this.screenWidth / 2 + 5, this.titleImage.getHeight() / 3 + this.goldIcon.getHeight() + 5, null, formatNumber(this.goldCount), 4, 3);
            drawText(g, this.screenWidth / 2, this.screenHeight / 2, "O'yin tugadi!", null, 2, 1);
            this.state = 8;
        }
    }

    public final void update() {
        if (this.tickCounter > 10000)
            this.tickCounter = 0;
        else
            this.tickCounter++;
        if (this.tickCounter % 400 == 0)
            System.gc();
        if (this.state != 6 && this.state != 1 && this.tickCounter % 2 == 0)
            this.arena.tick();
        if (idleTicks <= 150)
            idleTicks++;
        else {
            this.simulating = true;
            if (this.level != 10 && this.level != 31)
                this.arena.setWindow(this.camera.camX - 10, this.camera.camX + this.screenWidth + 10);
        }
        if (!this.simulating) {
            this.camera.scroll(580, this.hero.sprites[0].y - this.screenHeight / 3, this.elapsedTime);
            return;
        }
        for (int j = 0; j < this.targets.length; j++)
            if (this.targets[j][2] == 0)
                this.targetsDestroyed++;
        if (this.targetsDestroyed == this.targets.length)
            if (this.level == 36)
                this.state = 9;
            else
                this.state = 7;
        this.targetsDestroyed = 0;
        if (((PlayerFighter) this.hero).introDone && ((PlayerFighter) this.hero).sprites[0].x < -5 && this.state == 7) {
            if (this.level == 36)
                this.state = 9;
            if (this.level < 36)
                ++this.level;
            if (this.state == 7) {
                for (int i = 0; i < this.projectiles.size(); i++)
                    this.goldCount++;
                if (this.goldCount >= 10) {
                    SaveStore store = new SaveStore("Cavemen");
                    this.progress.gold10Collected = true;
                    store.write("g10", String.valueOf(1));
                    store.commit();
                }
                if (this.goldCount >= 25) {
                    if (this.progress.world3Cleared) {
                        SaveStore store = new SaveStore("Cavemen");
                        this.progress.allCleared = true;
                        store.write("cAll", String.valueOf(1));
                        store.commit();
                    }
                    SaveStore store = new SaveStore("Cavemen");
                    this.progress.gold25Collected = true;
                    store.write("g25", String.valueOf(1));
                    store.commit();
                }
                if (this.level == 12) {
                    SaveStore store = new SaveStore("Cavemen");
                    this.progress.world1Cleared = true;
                    store.write("c1", String.valueOf(1));
                    store.commit();
                }
                if (this.level == 24) {
                    SaveStore store = new SaveStore("Cavemen");
                    this.progress.world2Cleared = true;
                    store.write("c2", String.valueOf(1));
                    store.commit();
                }
                if (this.level == 36) {
                    if (this.progress.gold25Collected) {
                        SaveStore store = new SaveStore("Cavemen");
                        this.progress.allCleared = true;
                        store.write("cAll", String.valueOf(1));
                        store.commit();
                    }
                    SaveStore store = new SaveStore("Cavemen");
                    this.progress.world3Cleared = true;
                    store.write("c3", String.valueOf(1));
                    store.commit();
                }
                int savedStage = 1;
                SaveStore stageStore = new SaveStore("Cavemen");
                String rawStage = stageStore.read("Stage");
                if (!rawStage.equals(""))
                    savedStage = Integer.parseInt(rawStage);
                stageStore.write("Stage", String.valueOf(Math.max(this.level, savedStage)));
                stageStore.commit();
                this.stoneCount = 0;
                this.targetCount = 0;
                this.enemyCount = 0;
                this.decorCount = 0;
                this.hazardCount = 0;
                this.woodCount = 0;
                this.iceCount = 0;
                this.glassCount = 0;
                this.bonusCount = 0;
                this.springCount = 0;
                idleTicks = 0;
                this.projectiles.removeAllElements();
                this.state = 3;
            }
            if (this.state == 8) {
                this.stoneCount = 0;
                this.targetCount = 0;
                this.enemyCount = 0;
                this.decorCount = 0;
                this.hazardCount = 0;
                this.bonusCount = 0;
                this.woodCount = 0;
                this.iceCount = 0;
                this.glassCount = 0;
                this.springCount = 0;
                this.projectiles.removeAllElements();
            }
        }
        if (!this.projectiles.isEmpty()) {
            if (this.lastProjectile == null)
                this.lastProjectile = (Actor2) this.projectiles.lastElement();
            if (((Actor2) this.projectiles.lastElement()).state.equals("delete"))
                idleTicks = 0;
            if (!((Actor2) this.projectiles.lastElement()).active && ((PlayerFighter) this.hero).sprites[0].x > 50) {
                ((Actor2) this.projectiles.lastElement()).active = true;
                ((Actor2) this.projectiles.lastElement()).sprites[0].attached.setGravity(true);
                for (int k = this.projectiles.indexOf(this.projectiles.lastElement()) - 1; k >= 0; k--)
                    ((Actor2) this.projectiles.elementAt(k)).sprites[0].attached.setGravity(false);
            }
        }
    }

    public final void handleInput(Event event, int buttonState) {
        if (event.tapped && this.state == 9) {
            this.stoneCount = 0;
            this.targetCount = 0;
            this.enemyCount = 0;
            this.decorCount = 0;
            this.hazardCount = 0;
            this.bonusCount = 0;
            this.woodCount = 0;
            this.iceCount = 0;
            this.glassCount = 0;
            this.springCount = 0;
            this.projectiles.removeAllElements();
            this.goldCount = 0;
            idleTicks = 0;
            this.state = 1;
        }
        if (event.tapped && this.state == 8) {
            this.stoneCount = 0;
            this.targetCount = 0;
            this.enemyCount = 0;
            this.decorCount = 0;
            this.hazardCount = 0;
            this.bonusCount = 0;
            this.woodCount = 0;
            this.iceCount = 0;
            this.glassCount = 0;
            this.springCount = 0;
            this.projectiles.removeAllElements();
            this.goldCount = 0;
            idleTicks = 0;
            this.state = 1;
        }
        if (this.state != 6 && this.simulating)
            if (event.tapped && idleTicks > 10) {
                if (!this.projectiles.isEmpty() && this.projectiles.lastElement() != null)
                    ((Actor2) this.projectiles.lastElement()).handleInput(this, event, buttonState);
            } else
                this.hero.handleInput(this, event, buttonState);
        if ((this.state == 5 || this.state == 6) && event.confirm) {
            if (this.state != 6)
                pause();
            else {
                idleTicks = 0;
                resumeLevel();
            }
        }
        if ((this.state == 5 || this.state == 6) && event.back) {
            idleTicks = 0;
            this.enemyCount = 0;
            this.targetCount = 0;
            this.hazardCount = 0;
            this.decorCount = 0;
            this.bonusCount = 0;
            this.woodCount = 0;
            this.iceCount = 0;
            this.glassCount = 0;
            this.springCount = 0;
            this.stoneCount = 0;
            this.projectiles.removeAllElements();
            changeScreen(2);
        }
    }

    private void syncPieceBodies() {
        for (int i = 0; i < this.projectiles.size(); i++) {
            ((Actor2) this.projectiles.elementAt(i)).sprites[0].attached = new Actor(((Actor2) this.projectiles.elementAt(i)).sprites[0].x, ((Actor2) this.projectiles.elementAt(i)).sprites[0].y, this.projectileShape, true);
            this.arena.add(((Actor2) this.projectiles.elementAt(i)).sprites[0].attached);
        }
    }

    private char[] formatNumber(int number) {
        int tenThousands = (number % 100000) / 10000;
        int thousands = (number % 10000) / 1000;
        int hundreds = (number % 1000) / 100;
        int tens = (number % 100) / 10;
        int units = number % 10;
        this.scoreDigits[5] = (char) (units + 48);
        if (number >= 10) {
            this.scoreDigits[4] = (char) (tens + 48);
        } else {
            this.scoreDigits[4] = '\u0000';
        }
        if (number >= 100) {
            this.scoreDigits[3] = (char) (hundreds + 48);
        } else {
            this.scoreDigits[3] = '\u0000';
        }
        if (number >= 1000) {
            this.scoreDigits[2] = (char) (thousands + 48);
        } else {
            this.scoreDigits[2] = '\u0000';
        }
        if (number >= 10000) {
            this.scoreDigits[1] = (char) (tenThousands + 48);
        } else {
            this.scoreDigits[1] = '\u0000';
        }
        if (number >= 100000) {
            this.scoreDigits[0] = (char) (number / 100000 + 48);
        } else {
            this.scoreDigits[0] = '\u0000';
        }
        return this.scoreDigits;
    }
}
