import javax.microedition.io.ConnectionNotFoundException;

/**
 * Background thread that opens the developer
 * homepage URL via MIDlet.platformRequest.
 */
final class HomepageOpenThread extends Thread {
    private GameCanvas game;

    HomepageOpenThread(GameCanvas game) {
        this.game = game;
    }

    /** Opens developer homepage URL and exits the app. */
    public final void run() {
        try {
            // platformRequest may return before the page opens; the app exits afterward either
            // way.
            KEM.instance.platformRequest("http://studio.example");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }

        // Runs even when the request failed, so the app always exits.
        GameCanvas.exitApp();
    }
}
