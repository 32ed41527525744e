package hec.wqenginecore.utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Loads native libraries through a class loader of its own, so that they are unloaded again once
 * unload drops that loader and it is collected; loading afresh starts the libraries anew.
 */
public class ClassLoaderLibraryLoader implements Unloadable {
    private ClassLoader _loader;

    @Override
    public void load(List<String> libraries) {
        try {
            LibraryClassLoader loader = new LibraryClassLoader();
            Class<?> nativeLoader = loader.defineNativeLoader();
            for (String library : libraries) {
                nativeLoader.getMethod("load", String.class).invoke(null, library);
            }
            _loader = loader;
        } catch (InvocationTargetException e) {
            // System.loadLibrary fails with an Error, such as UnsatisfiedLinkError; it is passed on.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Cannot load native libraries " + libraries, e);
        }
    }

    @Override
    public void unload() {
        _loader = null;
        System.gc();
    }

    /** Defined anew in each LibraryClassLoader, so the libraries it loads belong to that loader. */
    public static final class NativeLoader {
        public static void load(String library) {
            System.loadLibrary(library);
        }
    }

    private static final class LibraryClassLoader extends ClassLoader {
        LibraryClassLoader() {
            super(ClassLoaderLibraryLoader.class.getClassLoader());
        }

        Class<?> defineNativeLoader() throws IOException {
            try (InputStream in = ClassLoaderLibraryLoader.class.getResourceAsStream("ClassLoaderLibraryLoader$NativeLoader.class")) {
                byte[] bytes = in.readAllBytes();
                return defineClass(NativeLoader.class.getName(), bytes, 0, bytes.length);
            }
        }
    }
}
