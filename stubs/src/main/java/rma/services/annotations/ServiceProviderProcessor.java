// Stands in for the maker's processor of @ServiceProvider: lists each annotated class under META-INF/services/<service> (or META-INF/namedservices/<path>/<service>), the files java.util.ServiceLoader and NetBeans Lookup read.
package rma.services.annotations;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.MirroredTypeException;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;
import javax.tools.StandardLocation;

@SupportedAnnotationTypes("rma.services.annotations.ServiceProvider")
public class ServiceProviderProcessor extends AbstractProcessor {
    /** Registration file name to the binary names of the classes it lists. */
    private final Map<String, Set<String>> _registrations = new TreeMap<>();

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (Element element : roundEnv.getElementsAnnotatedWith(ServiceProvider.class)) {
            ServiceProvider provider = element.getAnnotation(ServiceProvider.class);
            String folder = provider.path().isEmpty() ? "META-INF/services/" : "META-INF/namedservices/" + provider.path() + "/";
            _registrations.computeIfAbsent(folder + binaryName(serviceType(provider)), k -> new TreeSet<>())
                    .add(processingEnv.getElementUtils().getBinaryName((TypeElement) element).toString());
        }
        if (roundEnv.processingOver()) {
            for (Map.Entry<String, Set<String>> entry : _registrations.entrySet()) {
                try (Writer writer = processingEnv.getFiler()
                        .createResource(StandardLocation.CLASS_OUTPUT, "", entry.getKey()).openWriter()) {
                    for (String provider : entry.getValue()) {
                        writer.write(provider + "\n");
                    }
                } catch (IOException e) {
                    processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Cannot write " + entry.getKey() + ": " + e);
                }
            }
        }
        return true;
    }

    private String binaryName(TypeMirror type) {
        TypeElement element = (TypeElement) processingEnv.getTypeUtils().asElement(type);
        return processingEnv.getElementUtils().getBinaryName(element).toString();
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
