package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite drawn from the regions of a shared sprite sheet and animated by
 * frame sequences.
 */
public final class Sprite implements Releasable {

    public int x = 0, y = 0, animId = 0, direction = 1;
    private int originX, originY;
    public boolean visible = true;
    private int[] frameSeq;
    private int seqIndex = 0;
    public LevelData sheet;
    private int[] durations;
    private Vector pendingFrames = new Vector(),
                   pendingDurations = new Vector();
    private int[][] frames;
    private int frameId = 0, flip = 0;
    private boolean advanced = false;
    private boolean sameAnim;
    private int camX, camY, flipMode, drawX, drawY, regionW, regionH, regionX, regionY;
    public Actor attached;

    /**
     * The sheet is looked up in the canvas cache by name, and it is loaded and cached only on a
     * miss.
     */
    public Sprite(GameCanvas canvas, String sheetName, int cx, int cy, int dw, int dx, int dy, int timingSkew) {
        // sheets are shared through the canvas cache
        Object cached = null;
        if (canvas.sheetCache.containsKey(sheetName)) {
            cached = canvas.sheetCache.get(sheetName);
        }
        sheet = (LevelData) cached;
        if (sheet == null) {
            LevelData p = new LevelData(canvas, sheetName);
            canvas.sheetCache.put(sheetName, p);
            sheet = p;
        }


        // The origin is half the column count across. Down, it is (cy + 100) / 200 of the row
        // count, so with 40 rows cy 0 gives 20 and cy 100 gives 40.
        originX = (100 * sheet.frameWidth / 200);
        originY = ((cy + 100) * sheet.frameHeight / 200);
        this.x = dx;
        this.y = dy;
    }

    /**
     * Adds a frame sequence
     *
     * @param frameData
     * the frame indices of the sequence
     * @param time
     * the number of ticks between two frames
     * @param last
     * whether all sequences have been added
     * @return
     * the number of sequences added so far
     */
    public final int addFrame(int[] frameData, int time, boolean last) {
        // Sequences are numbered from 1, so the returned count is the number of the sequence just
        // added. Once last is true the pending lists are dropped, and no later call may add more.
        pendingFrames.addElement(frameData);
        pendingDurations.addElement(new Integer(time));
        int s = pendingFrames.size();

        if (last) {
            // no more sequences to come
            build();
        }
        return s;
    }

    private void build() {
        frames = new int[pendingFrames.size()][];
        durations = new int[pendingFrames.size()];
        for (int i = 0; i < frames.length; ++i) {
            frames[i] = (int[]) pendingFrames.elementAt(i);
            durations[i] = (Integer) pendingDurations.elementAt(i);
        }
        pendingFrames.removeAllElements();
        pendingDurations.removeAllElements();
        pendingFrames = null;
        pendingDurations = null;
    }

    /**
     * choice counts from 1.
     */
    private void selectSeq(int choice) {
        frameSeq = frames[choice - 1];
        seqIndex = 0;
        frameId = frameSeq[seqIndex];
    }

    /**
     * Resets the sprite to its default direction
     *
     * @param def
     * the default animation
     */
    public final void reset(int def) {
        direction = 1;
        flip = 0;
    }

    /**
     * Sets the current animation
     *
     * @param ani
     * the animation to use
     * @param dir
     * the direction, or 0 to keep the current one
     * @return
     * the number of frames in the given animation
     */
    public final int setAnimation(int ani, int dir) {
        // flip = 1 - dir gives 0 for dir 1 and 2 (the drawRegion mirror transform) for dir -1.
        // With dir 0 sameAnim stays false, so the sequence always restarts.
        sameAnim = false;
        if (dir != 0) {
            sameAnim = (direction == dir);
            direction = dir;
            flip = 1 - dir;
        }
        if (animId != ani || !sameAnim) {
            animId = ani;
            selectSeq(ani);
            advanced = true;
        }

        return frames[ani - 1].length;
    }

    /**
     * Advances to the next frame of the current animation
     *
     * @param ani
     * the current animation
     * @param dir
     * the direction of travel
     * @param time
     * the game time
     * @param repeat
     * whether to repeat the animation
     * @return
     * true if the frame timer ticked on this call
     */
    public final boolean advance(int ani, int dir, int time, boolean repeat) {
        boolean ticked = false;
        if (ani != 0) {
            if (animId != ani) {
                animId = ani; // select a new sequence of frames to begin animating
                selectSeq(ani);
            } else {
                // durations must be nonzero here. The timer ticks on multiples of the duration, at
                // 0, 300 and 600 for a duration of 300. A tick is reported even when a finished
                // non-repeating animation holds its last frame.
                int duration = durations[animId - 1];
                boolean justTime = (time % duration == 0);
                if (justTime) {
                    // don't advance past the end of a non-repeating animation,
                    // nor on the first tick after the animation was set
                    if ((repeat || seqIndex < frameSeq.length - 1)) {
                        if (!advanced) {
                           seqIndex = (seqIndex + 1) % frameSeq.length;
                        }
                        advanced = false;
                    }
                    ticked = true;
                }
            }
        }
        
        // frameSeq must already be selected, either by setAnimation or by an earlier nonzero ani.
        frameId = frameSeq[seqIndex];

        return ticked;
    }

    public final int getWidth() {
        // column 2 of a frame's row is its width
        return sheet.rows[Math.abs(frameId)][2];
    }

    public final int getHeight() {
        return sheet.rows[Math.abs(frameId)][3];
    }

    public final boolean draw(GameCanvas canvas, Graphics g) {
        camX = 0;
        camY = 0;
        if (canvas.camera != null) {
            camX = canvas.camera.scrollX;
            camY = canvas.camera.scrollY;
        }
        flipMode = 0;
        if (frameId >= 0) {
            flipMode = flip;
        }
        drawX = sheet.rows[Math.abs(frameId)][0];
        drawY = sheet.rows[Math.abs(frameId)][1];
        regionW = sheet.rows[Math.abs(frameId)][2];
        regionH = sheet.rows[Math.abs(frameId)][3];
        regionX = sheet.rows[Math.abs(frameId)][4];
        regionY = sheet.rows[Math.abs(frameId)][5];
        if (direction == -1) {
            // Mirroring measures from the other edge: with 64 columns, offset 10 and width 20 the
            // result is 34.
            drawX = sheet.frameWidth - sheet.rows[Math.abs(frameId)][0] - sheet.rows[Math.abs(frameId)][2]; // mirrored x offset of the frame
        }
                
        // The region is drawn only if its box overlaps the screen in world coordinates. The result
        // tells whether it was drawn.
        if (frameSeq != null && this.visible == true && x - originX + drawX + regionW >= camX && x - originX + drawX <= camX + canvas.screenWidth && y - originY + drawY + regionH >= camY && y - originY + drawY <= camY + canvas.screenHeight) {
            g.drawRegion(sheet.image, regionX, regionY, regionW, regionH, flipMode, x - camX - originX + drawX, y - camY - originY + drawY, 0);
            return true;
        }
        return false;
    }

    @Override
    public final void release() {
        if (sheet != null) {
            sheet.release();
        }
        sheet = null;
    }
}
