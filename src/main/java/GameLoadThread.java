/**
 * Resource loader for normal gameplay. Loads pause/game images,
 * initializes a new game if needed, and switches to the play state.
 */
final class GameLoadThread extends Thread {
    /**
     * The canvas is shared with the game loop; this thread only calls into it and sets
     * threadStarted.
     */
    private GameCanvas game;

    GameLoadThread(GameCanvas game) {
        this.game = game;
    }

    /** Loads game assets and switches to the next state. */
    public final void run() {
        Logger.logInfo("loadRes start: " + System.currentTimeMillis());
        game.loadPauseImages();
        game.loadGameImages();
        System.gc();
        // A new game starts when question images are missing or menu choice 0 was picked;
        // otherwise the current game continues.
        if (game.questionImages == null || game.menuChoice == 0) {
            // startNewGame runs only after both image sets are loaded, and before threadStarted is
            // cleared.
            game.startNewGame();
        }

        Logger.logInfo("loadRes end: " + System.currentTimeMillis());
        // Cleared before the state switch so the next state may start another loader.
        game.threadStarted = false;
        // Menu images are released only after game images are loaded.
        game.releaseMenuImages();
        // The play state is entered last, once the images, the game and the flag are all in place.
        game.setState(GameCanvas.STATE_GAME_PLAY);
    }
}
