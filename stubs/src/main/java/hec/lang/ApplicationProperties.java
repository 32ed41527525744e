// Stand-in for the maker's hec.lang.ApplicationProperties: where the application is installed.
package hec.lang;

public final class ApplicationProperties {
    private ApplicationProperties() {
    }

    /** The "app.home" system property, or null when it is not set. */
    public static String getAppHome() {
        return System.getProperty("app.home");
    }
}
