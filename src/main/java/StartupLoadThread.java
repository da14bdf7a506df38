/**
 * Resource loader for the menu screens. Loads menu assets,
 * help text, credits, and sound files.
 */
final class StartupLoadThread extends Thread {
    private GameCanvas game;

    StartupLoadThread(GameCanvas game) {
        this.game = game;
    }

    /** Loads menu assets and switches to the title. */
    public final void run() {
        Logger.logInfo("loadRes start: " + System.currentTimeMillis());
        // The logo is cleared at the start and again after loading.
        this.game.clearLogo();
        // Everything the title and menus draw is loaded before threadStarted is cleared and the
        // title state is set.
        this.game.loadOptionImages();
        this.game.loadSoundAssets();
        this.game.loadTitleImages();
        this.game.loadMenuImages();
        this.game.loadSettingImages();
        this.game.loadHelpText();
        this.game.loadCreditsText();
        // Asked for once, after every loader has run and before the state switch.
        System.gc();
        Logger.logInfo("loadRes end: " + System.currentTimeMillis());
        // Cleared before the state switch so the next state may start another loader.
        this.game.threadStarted = false;
        // The title state is set before the logo assets are released: the logo animation state reads
        // them on every frame until it is left.
        this.game.setState(GameCanvas.STATE_TITLE_INTRO);
        this.game.clearLogo();
        this.game.releaseLogoAssets();
    }
}
