package app.version3;

import android.content.Context;

import com.google.firebase.components.Dependency;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

/**
 * Builds {@link Component} instances that register a library name and version.
 */
public class ComponentBuilders {

    /**
     * Creates a component that registers a library version.
     *
     * @param libraryName the name of a library
     * @param version     the version of that library
     * @return a component to be registered
     */
    public static Component<?> createLibraryComponent(String libraryName, String version) {
        // The LibraryVersion is created here, so the version is fixed when this method runs.
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    /**
     * Creates a component that registers a library version read from the context.
     *
     * @param libraryName           the name of a library
     * @param valueExtractorFromCtx interface to read the version from the context.
     * @return a component to be registered
     */
    public static Component<?> createComponentWithContext(
            String libraryName, ValueExtractor<Context> valueExtractorFromCtx) {
        // The version is read only when the container builds the value, from the Context the
        // container supplies.
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(c -> createFromContext(libraryName, valueExtractorFromCtx, c)).build();
    }

    /**
     * Raw ValueExtractor type, so the Context cast is unchecked. Only createComponentWithContext
     * ties the extractor to Context.
     */
    private static LibraryVersion createFromContext(
            String libraryName, ValueExtractor extractor, ComponentContainer container) {
        Context context = (Context) container.get(Context.class);
        return LibraryVersion.create(libraryName, extractor.extract(context));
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
