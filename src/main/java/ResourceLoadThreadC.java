/**
 * Resource loader for the menu screens. Loads menu assets,
 * help text, credits, and sound files.
 */
final class ResourceLoadThreadC extends Thread {
    private GameCanvas game;

    ResourceLoadThreadC(GameCanvas game) {
        this.game = game;
    }

    /** Loads menu assets and switches to state 3. */
    public final void run() {
        Logger.logInfo("loadRes start: " + System.currentTimeMillis());
        // The logo is cleared at the start and again after loading.
        this.game.clearLogo();
        this.game.loadOptionImages();
        this.game.loadSoundAssets();
        this.game.loadTitleImages();
        this.game.loadMenuImages();
        this.game.loadSettingImages();
        this.game.loadHelpText();
        this.game.loadCreditsText();
        System.gc();
        Logger.logInfo("loadRes end: " + System.currentTimeMillis());
        // Cleared before the state switch so the next state may start another loader.
        this.game.threadStarted = false;
        // State 3 is set before the logo assets are released: the logo animation state reads them
        // on every frame until it is left.
        this.game.setState((byte) 3);
        this.game.clearLogo();
        this.game.releaseLogoAssets();
    }
}
