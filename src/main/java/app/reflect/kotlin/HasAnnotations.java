/*
 * Exposes an element's annotations as a list for these reflection interfaces.
 */
package app.reflect.kotlin;

import java.lang.annotation.Annotation;
import java.util.List;

public interface HasAnnotations {
    List<Annotation> getAnnotations();
}
