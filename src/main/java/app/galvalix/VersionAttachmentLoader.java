/*
 * Loads the diff patch for one thread version and serves the attachments it references. The
 * constructor starts the request at once, and a non-null success goes through setPatch, which
 * stamps the patch with the version uid, indexes attachment nodes by uid and notifies the patches
 * observers. getAttachment follows an attachment uid through that index to a file in the file
 * cache. When the file is missing, it waits for the next file cache update and then republishes
 * the current patch on pendingPatches so callers can ask again.
 */
package app.galvalix;

import app.api.BaseResponseCallback;
import app.api.Result;
import app.api.ThreadsAPI;
import app.cache.ModelCache;
import app.core.WeakObserverList;

import com.zentelor.android.data.models.Attachment;
import com.zentelor.android.data.models.ContentRevisionDiffPatch;
import com.zentelor.android.data.models.ContentType;
import com.zentelor.android.data.models.File;
import com.zentelor.android.data.models.RenderableAttachment;
import com.zentelor.android.data.models.ThreadVersion;
import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.Document;
import com.zentelor.android.data.threadformat.Node;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class VersionAttachmentLoader implements KoinComponent {
    private ContentRevisionDiffPatch currentPatch;
    private final boolean editable;
    /**
     * Notified each time setPatch applies a patch.
     */
    private final WeakObserverList<ContentRevisionDiffPatch> patches;
    /**
     * Notified with the current patch on the first file cache update after getAttachment failed to
     * find a file.
     */
    private final WeakObserverList<ContentRevisionDiffPatch> pendingPatches;
    private final Lazy repository;
    /**
     * Attachment-set children keyed by data uid; null before a patch arrives or when the patch has
     * no document, and then getAttachment returns null for every id.
     */
    private Map<String, Node> attachmentNodes;
    private final ThreadVersion version;

    public VersionAttachmentLoader(ThreadVersion version, boolean editable) {
        this.version = version;
        this.editable = editable;
        this.patches = new WeakObserverList<>();
        this.pendingPatches = new WeakObserverList<>();
        final LazyThreadSafetyMode lazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.repository = LazyKt.lazy(lazyThreadSafetyMode, new Function0<ThreadsAPI>() {
            @Override
            public ThreadsAPI invoke() {
                Koin koin = getKoin();
                return (ThreadsAPI) koin.getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null);
            }
        });
        // The request starts as soon as the loader exists, and nothing else in this class starts
        // it again.
        loadPatch();
    }

    public static final void applyPatch(VersionAttachmentLoader versionAttachmentLoader, ContentRevisionDiffPatch patch) {
        versionAttachmentLoader.setPatch(patch);
    }

    /**
     * Unsubscribes after the first update, so later file cache changes don't republish the patch
     * again.
     */
    private static final void onCacheUpdated(VersionAttachmentLoader versionAttachmentLoader, Collection collection) {
        ContentRevisionDiffPatch patch = versionAttachmentLoader.currentPatch;
        if (patch != null) {
            versionAttachmentLoader.getPendingPatches().notifyObservers(patch);
        }
        ModelCache.FileCache.instance.getUpdates().removeObserver(versionAttachmentLoader);
    }

    private final void loadPatch() {
        getRepository().getContentRevisionDiffPatch(version.getUid()).enqueue(new BaseResponseCallback<ContentRevisionDiffPatch>() {
            @Override
            public void onResult(Result<ContentRevisionDiffPatch> result) {
                // Failures and empty bodies are dropped: no patch is set and no observer is told.
                if ((result instanceof Result.Success) && ((Result.Success) result).getValue() != null) {
                    ContentRevisionDiffPatch patch = (ContentRevisionDiffPatch) ((Result.Success) result).getValue();
                    VersionAttachmentLoader.applyPatch(VersionAttachmentLoader.this, patch);
                }
            }
        });
    }

    private final ThreadsAPI getRepository() {
        return (ThreadsAPI) repository.getValue();
    }

    private final void setPatch(ContentRevisionDiffPatch patch) {
        Map<String, Node> nodesByUid;
        this.currentPatch = patch;
        if (patch != null) {
            // Overwrites whatever uid the response carried with the version's uid.
            patch.setUid(version.getUid());
        }
        Document document = patch.document();
        if (document == null) {
            nodesByUid = null;
        } else {
            // Index the attachment nodes of every attachment set by their uid.
            Map<String, Node> attachments = new LinkedHashMap<>();
            // Only top-level nodes are scanned, and only the direct children of an attachment set;
            // a child without data or uid is skipped, and a repeated uid keeps the later node.
            for (Node node : document.getNodes()) {
                if (node.getBlockType() == BlockType.ATTACHMENT_SET && node.getNodes() != null) {
                    for (Node child : node.getNodes()) {
                        Node.Data data = child.getData();
                        if (data != null) {
                            String uid = data.getUid();
                            if (uid != null) {
                                attachments.put(uid, child);
                            }
                        }
                    }
                }
            }
            nodesByUid = attachments;
        }
        this.attachmentNodes = nodesByUid;
        // Observers are told after the index is rebuilt, so getAttachment calls made during a
        // notification already see the new attachments.
        ContentRevisionDiffPatch latestPatch = this.currentPatch;
        if (latestPatch != null) {
            getPatches().notifyObservers(latestPatch);
        }
    }

    public final RenderableAttachment getAttachment(String id) {
        File file;
        Map<String, Node> map = this.attachmentNodes;
        if (map != null) {
            Node node = map.get(id);
            if (node != null) {
                Node.Data data = node.getData();
                // A node without data or without a file id is treated like a file that isn't
                // cached.
                String fileID = data == null ? null : data.getFileID();
                if (fileID != null) {
                    file = ModelCache.FileCache.instance.getById(fileID);
                } else {
                    file = null;
                }
                if (file != null) {
                    // Only the id, download filename, content type and file come from real data;
                    // the other fields get fixed empty or default values.
                    return new Attachment(id, "", "", null, 0, null, null, file.getDownloadFilename(), "", "", ContentType.THREAD, file);
                }
                // The file is not cached yet; republish the patch once the file cache changes.
                ModelCache.FileCache.instance.getUpdates().addObserver(this, collection -> onCacheUpdated(this, collection));
            }
        }
        // Returns null for an unknown id, a missing index or an uncached file; only the last case
        // subscribes for a retry.
        return null;
    }

    public final WeakObserverList<ContentRevisionDiffPatch> getPendingPatches() {
        return pendingPatches;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final WeakObserverList<ContentRevisionDiffPatch> getPatches() {
        return patches;
    }

    /** The patch applied last, or null before the first one arrives. */
    public final ContentRevisionDiffPatch getCurrentPatch() {
        return currentPatch;
    }

    public final ThreadVersion getVersion() {
        return version;
    }

    public final boolean isEditable() {
        return editable;
    }
}
