// Stand-in for the maker's dBase file library (CodeBase): the library session the data files are opened in (pure Java here, no native library).
package codebase;

import java.io.IOException;

public class Code4jni {
    /** Starts a session. */
    public Code4jni() throws IOException {
    }
}
