package app.store;

import app.core.FileStore;
import app.logging.Analytics2;

import ch.g_2;
import ch.h_2;
import ch.p_2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import hd.i_2;
import hd.k_2;

import id.h0_2;
import id.n_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.LazyThreadSafetyMode;

import util.core.j_2;
import util.core.l_2;

/**
 * Keeps models keyed by id in memory and persists them as one JSON object in a file named after
 * the store. Every change rewrites the whole file.
 */
public final class ModelStore<Model> implements jh.a_2 {

    private final i_2 fileStore;
    private String fileName;
    private final JsonAdapter<Map<String, Model>> mapAdapter;
    private final i_2 models$delegate;
    private final i_2 moshi$delegate;
    private final String tag;

    /**
     * The name sets both the log tag and the file name. For example, "drafts" gives the tag
     * ModelPersistentStore(drafts) and the file drafts.json.
     */
    public ModelStore(String name, Type modelType) {
        j_2.f(name, "name");
        j_2.f(modelType, "modelType");
        // Both dependencies are resolved through the store's Koin lookup in synchronized lazy
        // mode. Moshi is forced below, when the adapter is built.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.moshi$delegate = k_2.a(mode, new MoshiProvider(this, null, null));
        this.fileStore = k_2.a(mode, new FileStoreProvider(this, null, null));
        this.tag = "ModelPersistentStore(" + name + ")";
        this.fileName = name + ".json";
        // Models are read from disk on first access
        final class ModelsInitializer extends l_2<Map<String, Model>> implements td.a_2<Map<String, Model>> {
            ModelsInitializer() {
                super(0);
            }

            @Override
            public final Map<String, Model> invoke() {
                return h0_2.t(loadFromFile());
            }
        }
        // The file is read once. Later calls reuse the cached map, so the file is not consulted
        // again.
        this.models$delegate = k_2.b(new ModelsInitializer());
        // The file holds one JSON object that maps string ids to values of modelType.
        ParameterizedType type = Types.newParameterizedType(Map.class, String.class, modelType);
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
     * Entries with null values are dropped. A missing file, or any read or parse failure, gives an
     * empty map plus a log entry, and the next save overwrites the file.
     */
    private final Map<String, Model> loadFromFile() {
        Map<String, Model> mapLinkedHashMap = new LinkedHashMap<>();
        File file = new File(getFileStore().getDirectory(), this.fileName);
        if (file.exists()) {
            try {
                h_2 source = p_2.d(p_2.l(new FileInputStream(file)));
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
                source.close();
            } catch (Exception e) {
                Analytics2.Companion.error(this.tag, e, "error reading models: " + e.getLocalizedMessage());
            }
        }
        Analytics2.Companion.debug(this.tag, "loaded " + mapLinkedHashMap.size() + " models");
        return mapLinkedHashMap;
    }

    /**
     * Returns null for an unknown id.
     */
    public final Model getModel(String id) {
        j_2.f(id, "id");
        return getModels().get(id);
    }

    public final List<Model> getAllModels() {
        return n_2.G0(getModels().values());
    }

    @Override
    public ih.a_2 getKoin() {
        return jh.a_2.a_3.a(this);
    }

    public final void remove(String id) {
        j_2.f(id, "id");
        getModels().remove(id);
        save();
    }

    /**
     * Saves once after all removals rather than once per id. Ids that are not present are ignored.
     */
    public final void removeAll(List<String> ids) {
        j_2.f(ids, "ids");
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
     * Writes the whole in-memory map over the file. IO failures are only logged, so memory and
     * disk can differ afterwards.
     */
    public final void save() {
        Analytics2.Companion.debug(this.tag, "saving " + getModels().size() + " models");
        File file = new File(getFileStore().getDirectory(), this.fileName);
        try {
            g_2 sink = p_2.c(p_2.j(file, false, 1, null));
            this.mapAdapter.toJson(sink, getModels());
            sink.close();
        } catch (IOException e) {
            Analytics2.Companion.error(this.tag, e, "error saving " + getModels().size() + " models: " + e.getLocalizedMessage());
        }
    }

    /**
     * Replaces any model already stored under the same id, then saves at once.
     */
    public final void put(Model model, String id) {
        j_2.f(id, "id");
        getModels().put(id, model);
        save();
    }
}
