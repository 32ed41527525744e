// Stands in for the maker's processor of @ServiceProvider: registers each annotated class the way NetBeans' own @ServiceProvider processor does.
package rma.services.annotations;

import java.util.Set;

import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;

import org.openide.util.lookup.implspi.AbstractServiceProviderProcessor;

@SupportedAnnotationTypes("rma.services.annotations.ServiceProvider")
public class ServiceProviderProcessor extends AbstractServiceProviderProcessor {

    @Override
    protected boolean handleProcess(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (Element element : roundEnv.getElementsAnnotatedWith(ServiceProvider.class)) {
            ServiceProvider provider = element.getAnnotation(ServiceProvider.class);
            register(element, ServiceProvider.class, serviceType(provider), provider.path(), Integer.MAX_VALUE);
        }
        return true;
    }

    /** The service class is not loaded while compiling; its type comes from the exception. */
    private static TypeMirror serviceType(ServiceProvider provider) {
        try {
            provider.service();
            throw new IllegalStateException("service type not mirrored");
        } catch (MirroredTypeException e) {
            return e.getTypeMirror();
        }
    }
}
