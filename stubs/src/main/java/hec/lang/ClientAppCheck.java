// Stand-in for the maker's hec.lang.ClientAppCheck: whether the client application (the GUI) is running.
package hec.lang;

/** The client application registers itself here when it starts; the server and scripts see false. */
public final class ClientAppCheck {
    private static volatile boolean clientApp;

    private ClientAppCheck() {
    }

    public static boolean haveClientApp() {
        return clientApp;
    }

    /** Called by the client application once it has started. */
    public static void setClientApp(boolean running) {
        clientApp = running;
    }
}
