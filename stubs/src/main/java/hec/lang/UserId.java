// Stand-in for the maker's hec.lang.UserId: the name of the user running the program.
package hec.lang;

public final class UserId {
    private UserId() {
    }

    public static String getUserId() {
        return System.getProperty("user.name", "user");
    }
}
