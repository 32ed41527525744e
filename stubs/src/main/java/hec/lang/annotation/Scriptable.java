// Stand-in for the maker's hec.lang.annotation.Scriptable: marks members offered to the scripting API.
package hec.lang.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Scriptable {
}
