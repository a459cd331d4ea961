/*
 * Runs one GameCanvas job on its own thread, started by the constructor: initialise, perform a
 * single step, or run a sound loop. Both fields are stored before start, so run always sees them
 * set.
 */
package unnamed;

public final class ActionThread extends Thread {
    private GameCanvas scene;
    private int action;
    public static int ACTION_INIT = 1;
    public static int ACTION_STEP = 2;
    public static int ACTION_SOUND = 3;

    public ActionThread(GameCanvas ctx, int action) {
        this.scene = ctx;
        this.action = action;
        this.start();
    }

    public final void run() {
        if (this.action == ACTION_INIT) this.scene.initialize();
        else if (this.action == ACTION_STEP) this.scene.performStep();
        else if (this.action == ACTION_SOUND) {
            // keep the sound updated until the scene reaches state 10
            while (this.scene.state != 10) {
                MidiSound.update(this.scene);
                try {
                    // The 30 ms sleep sets how often the sound is polled; an interrupt is
                    // swallowed and polling continues.
                    Thread.sleep(30);
                } catch (Exception sx) {
                }
            }
        }
    }
}
