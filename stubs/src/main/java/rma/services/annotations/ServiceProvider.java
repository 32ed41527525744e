// Stands in for the maker's service registration annotation: ServiceProviderProcessor writes each annotated class into META-INF/services (or META-INF/namedservices/<path>), where java.util.ServiceLoader and NetBeans Lookup find it.
package rma.services.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ServiceProvider {
    Class<?> service();

    String path() default "";
}
