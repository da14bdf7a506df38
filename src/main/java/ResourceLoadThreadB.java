/**
 * Resource loader that releases game images, loads menu images,
 * resets the menu selection and switches to state 4.
 */
final class ResourceLoadThreadB extends Thread {
    private GameCanvas game;

    ResourceLoadThreadB(GameCanvas game) {
        this.game = game;
    }

    /** Releases game assets and shows the menu. */
    public final void run() {
        Logger.logInfo("loadRes start: " + System.currentTimeMillis());
        game.releaseGameImages();
        game.loadMenuImages();
        game.resetMenuSelection();
        System.gc();
        // State 4 is set both before and after threadStarted is cleared.
        game.setState((byte) 4);
        Logger.logInfo("loadRes end: " + System.currentTimeMillis());
        // Cleared between the two state switches to 4.
        game.threadStarted = false;
        game.setState((byte) 4);
    }
}
