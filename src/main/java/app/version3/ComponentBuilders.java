package app.version3;

import android.content.Context;

import m5.q_2;
import app.version3.f_2;

/**
 * Builds {@link m5.d_2} instances that register a library name and version.
 */
public class ComponentBuilders {

    /**
     * Creates a component that registers a library version.
     *
     * @param libraryName the name of a library
     * @param version     the version of that library
     * @return a component to be registered
     */
    public static m5.d_2<?> createLibraryComponent(String libraryName, String version) {
        // The f_2 is created here, so the version is fixed when this method runs.
        return m5.d_2.i(f_2.a(libraryName, version), f_2.class);
    }

    /**
     * Creates a component that registers a library version read from the context.
     *
     * @param libraryName           the name of a library
     * @param valueExtractorFromCtx interface to read the version from the context.
     * @return a component to be registered
     */
    public static m5.d_2<?> createComponentWithContext(
            String libraryName, ValueExtractor<Context> valueExtractorFromCtx) {
        // The version is read only when the container builds the value, from the Context the
        // container supplies.
        return m5.d_2.j(f_2.class)
                .b(q_2.i(Context.class))
                .f(c -> createFromContext(libraryName, valueExtractorFromCtx, c)).d();
    }

    /**
     * Raw ValueExtractor type, so the Context cast is unchecked. Only createComponentWithContext
     * ties the extractor to Context.
     */
    private static f_2 createFromContext(
            String libraryName, ValueExtractor extractor, m5.e_2 container) {
        Context context = (Context) container.a(Context.class);
        return f_2.a(libraryName, extractor.extract(context));
    }

    /**
     * Abstraction of extracting a value from a context.
     *
     * @param <T> type that can be derived from the context.
     */
    public interface ValueExtractor<T> {

        /**
         * Returns value from a context.
         *
         * @param t represents the context.
         * @return value extracted from the context.
         */
        String extract(T t);
    }
}
