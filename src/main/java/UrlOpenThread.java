import javax.microedition.io.ConnectionNotFoundException;

/**
 * Background thread that opens a URL in the device browser
 * via MIDlet.platformRequest.
 */
final class UrlOpenThread extends Thread {

    UrlOpenThread(GameCanvas game) {
    }

    /** Opens the stored URL. */
    public final void run() {
        try {
            // Reads the shared static pendingUrl, so the URL must be set before the thread
            // starts.
            KEM.instance.platformRequest(GameCanvas.pendingUrl);
            return;
        } catch (ConnectionNotFoundException e) {
            // The failure is only logged; unlike the homepage threads, this one does not exit the
            // app.
            Logger.logError(e);
            return;
        }
    }
}
