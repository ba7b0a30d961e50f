/*
 * Keeps a map of models keyed by string id, persisted as one JSON object in a file under the
 * FileStore directory. Moshi and the FileStore come from Koin through providers held in lazies,
 * and the map itself is read from disk the first time it is touched. Reads go to the in-memory
 * map; every mutating call changes the map and then rewrites the whole file through save. Loading
 * and saving errors are logged rather than thrown.
 */
package app.store;

import app.core.FileStore;
import analytics.Analytics2;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class ModelStore<Model> implements KoinComponent {

    private final Lazy fileStore;
    private String fileName;
    private final JsonAdapter<Map<String, Model>> mapAdapter;
    /**
     * Holds the mutable in-memory copy built by ModelsInitializer, so the file is not read until
     * get, getAllModels, a mutation or save first touches it.
     */
    private final Lazy models$delegate;
    private final Lazy moshi$delegate;
    private final String tag;

    public ModelStore(String name, Type modelType) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(modelType, "modelType");
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.moshi$delegate = LazyKt.lazy(mode, new MoshiProvider(this, null, null));
        this.fileStore = LazyKt.lazy(mode, new FileStoreProvider(this, null, null));
        // For name "drafts" the tag is "ModelPersistentStore(drafts)" and the file is
        // "drafts.json".
        this.tag = "ModelPersistentStore(" + name + ")";
        this.fileName = name + ".json";
        // Models are read from disk on first access
        final class ModelsInitializer extends Lambda<Map<String, Model>> implements Function0<Map<String, Model>> {
            ModelsInitializer() {
                super(0);
            }

            @Override
            public final Map<String, Model> invoke() {
                return MapsKt.toMutableMap(loadFromFile());
            }
        }
        this.models$delegate = LazyKt.lazy(new ModelsInitializer());
        // Builds the runtime type Map<String, modelType> so Moshi can decode the whole file into
        // typed models in one call.
        ParameterizedType type = Types.newParameterizedType(Map.class, String.class, modelType);
        // The adapter is built eagerly, so Moshi is resolved from Koin here in the constructor,
        // while the FileStore is only resolved at the first load or save.
        JsonAdapter<Map<String, Model>> adapter = getMoshi().adapter(type);
        this.mapAdapter = adapter;
    }

    private final FileStore getFileStore() {
        return (FileStore) this.fileStore.getValue();
    }

    private final Moshi getMoshi() {
        return (Moshi) this.moshi$delegate.getValue();
    }

    private final Map<String, Model> getModels() {
        return (Map<String, Model>) this.models$delegate.getValue();
    }

    /**
     * Returns a fresh LinkedHashMap that is empty when the file does not exist; entries with null
     * values are dropped so the map holds no null models from the file. Any exception while
     * opening or parsing is logged and the entries copied so far are kept.
     */
    private final Map<String, Model> loadFromFile() {
        Map<String, Model> mapLinkedHashMap = new LinkedHashMap<>();
        File file = new File(getFileStore().getDirectory(), this.fileName);
        if (file.exists()) {
            try (BufferedSource source = Okio.buffer(Okio.source(new FileInputStream(file)))) {
                Map<String, Model> mapFromJson = this.mapAdapter.fromJson(source);
                if (mapFromJson != null) {
                    for (Map.Entry<String, Model> entry : mapFromJson.entrySet()) {
                        if (entry.getValue() != null) {
                            String key = entry.getKey();
                            Model value = entry.getValue();
                            mapLinkedHashMap.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                Analytics2.Companion.error(this.tag, e, "error reading models: " + e.getLocalizedMessage());
            }
        }
        Analytics2.Companion.log(this.tag, "loaded " + mapLinkedHashMap.size() + " models");
        return mapLinkedHashMap;
    }

    public final Model get(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return getModels().get(id);
    }

    /**
     * Returns a new list of the current values, so later changes to the store do not alter it.
     */
    public final List<Model> getAllModels() {
        return CollectionsKt.toList(getModels().values());
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final void remove(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        getModels().remove(id);
        save();
    }

    /**
     * Removes every id first and writes the file once, rather than once per id as repeated remove
     * calls would.
     */
    public final void removeAll(List<String> ids) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        for (String id : ids) {
            getModels().remove(id);
        }
        save();
    }

    public final void clear() {
        getModels().clear();
        save();
    }

    /**
     * Overwrites the file (append is false) with the full current map; only IOException is caught
     * here, unlike loadFromFile which catches any Exception.
     */
    public final void save() {
        Analytics2.Companion.log(this.tag, "saving " + getModels().size() + " models");
        File file = new File(getFileStore().getDirectory(), this.fileName);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file, false))) {
            this.mapAdapter.toJson(sink, getModels());
        } catch (IOException e) {
            Analytics2.Companion.error(this.tag, e, "error saving " + getModels().size() + " models: " + e.getLocalizedMessage());
        }
    }

    public final void put(Model model, String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        getModels().put(id, model);
        save();
    }
}
