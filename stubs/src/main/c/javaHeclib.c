/* Stand-in for the maker's native javaHeclib (the JNI side of the HEC-DSS library): an empty JNI
 * library. The program loads it (RssAlt) but declares no native methods in it; the DSS store is
 * written in Java (hec.heclib.dss). */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_8;
}
