/**
 * Resource loader that releases game images, loads menu images,
 * resets the menu selection and switches to the main menu.
 */
final class MenuLoadThread extends Thread {
    private GameCanvas game;

    MenuLoadThread(GameCanvas game) {
        this.game = game;
    }

    /** Releases game assets and shows the menu. */
    public final void run() {
        Logger.logInfo("loadRes start: " + System.currentTimeMillis());
        // Game images are released before menu images load, so this thread never holds both sets
        // at once.
        game.releaseGameImages();
        game.loadMenuImages();
        // The selection is reset before the menu state is set, so the menu never opens on the
        // previous cursor.
        game.resetMenuSelection();
        System.gc();
        // The main menu state is set both before and after threadStarted is cleared.
        game.setState(GameCanvas.STATE_MAIN_MENU);
        Logger.logInfo("loadRes end: " + System.currentTimeMillis());
        // Cleared between the two switches to the main menu.
        game.threadStarted = false;
        game.setState(GameCanvas.STATE_MAIN_MENU);
    }
}
