/*
 * Tracks files the user attaches in a content editor and mirrors their upload state into the
 * editor's attachment blocks. addAttachment asks the lazily resolved ContentTaskManager for a
 * PendingAttachment, records it by uid and inserts a one-file AttachmentSetBlock into the editor.
 * updateAttachment later replaces that record and, once the upload is done, writes the server file
 * id into the matching AttachmentInfo and clears its local and preview paths.
 * getPendingAttachments and findByLocalPath join the two sides by local file path, so an
 * attachment counts as pending only while its block still carries that path.
 */
package app.mentions;

import com.zentelor.android.data.models.PendingAttachment;
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.ui.widget.content.ContentEditTextView;

import app.contenttask.ContentTaskManager;

import app.format.node.BlockItem;

import app.richtext2.AttachmentInfo;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Intrinsics;

public final class AttachmentManager
    implements org.koin.core.component.KoinComponent
{
    private final ContentEditTextView editTextView;
    /**
     * Resolved through Koin on the first getAttachmentService call and then cached; SYNCHRONIZED
     * mode lets only one thread run the lookup.
     */
    private final Lazy attachmentService$delegate;
    /**
     * Keyed by the uid the service assigns; the LinkedHashMap keeps insertion order, which decides
     * the entry findByLocalPath returns when two records share a path.
     */
    private final Map<String, PendingAttachment> attachmentsByUid;

    private final ContentTaskManager getAttachmentService() {
        return (ContentTaskManager) attachmentService$delegate.getValue();
    }
    public AttachmentManager(ContentEditTextView editTextView) {
        Intrinsics.checkNotNullParameter(editTextView, "editTextView");
        this.editTextView = editTextView;
        this.attachmentService$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new KoinLazyInit(this, null, null));
        this.attachmentsByUid = new LinkedHashMap();
    }

    /**
     * Walks the editor widgets in order and returns the records for attachments that still show a
     * local path and are not yet uploaded. A path that appears in two blocks yields the same
     * record twice. Entries whose local path was cleared after upload, or whose path matches no
     * record here, are skipped.
     */
    public final List<PendingAttachment> getPendingAttachments() {
        List<PendingAttachment> pending = new ArrayList<>();

        for (BlockItem item : editTextView.getWidgets()) {
            if (item instanceof BlockItem.AttachmentSetBlock) {
                BlockItem.AttachmentSetBlock set = (BlockItem.AttachmentSetBlock) item;

                for (AttachmentInfo info : set.getAttachments()) {
                    String path = info.getLocalPath();
                    if (path != null) {
                        PendingAttachment attachment = findByLocalPath(path);
                        if (attachment != null && !attachment.isUploaded()) {
                            pending.add(attachment);
                        }
                    }
                }
            }
        }
        return pending;
    }


    public final void addAttachment(String path) {

        Intrinsics.checkNotNullParameter(path, "path");
        PendingAttachment pending = getAttachmentService().createPendingAttachment(path);
        // A repeated uid overwrites the earlier record rather than adding a second one.
        attachmentsByUid.put(pending.getUid(), pending);

        File file = new File(path);
        String fileName = file.getName();

        // The block holds just this attachment and is titled by the file name, e.g.
        // "/sdcard/a/photo.jpg" gives "photo.jpg"; the uid ties the AttachmentInfo back to the
        // record.
        AttachmentInfo attachmentInfo = new AttachmentInfo(pending.getUid(), file.getName(), null, path);
        BlockItem.AttachmentSetBlock block = new BlockItem.AttachmentSetBlock(fileName, null, CollectionsKt.mutableListOf(attachmentInfo), DiffDocumentDeltaType.NONE);

        editTextView.insertWidget(block);
    }

    public final void updateAttachment(PendingAttachment pendingAttachment) {
        Intrinsics.checkNotNullParameter(pendingAttachment, "pendingAttachment");
        // Updates for uids that were never added through addAttachment are ignored.
        if (attachmentsByUid.containsKey(pendingAttachment.getUid())) {
            attachmentsByUid.put(pendingAttachment.getUid(), pendingAttachment);
            if (pendingAttachment.isUploaded()) {
                List<BlockItem.AttachmentSetBlock> blocks = new ArrayList<>();
                for (Object o : editTextView.getWidgets()) {
                    if (o instanceof BlockItem.AttachmentSetBlock) {
                        blocks.add((BlockItem.AttachmentSetBlock) o);
                    }
                }
                List<AttachmentInfo> foundAttachments = new ArrayList<>();
                Iterator<BlockItem.AttachmentSetBlock> iterator = blocks.iterator();

                while (iterator.hasNext()) {
                    AttachmentInfo info = iterator
                            .next()
                            .findAttachment(pendingAttachment.getLocalFilePath());

                    if (info != null) {
                        foundAttachments.add(info);
                    }
                }

                // Only the first AttachmentInfo whose local path matches is updated, searching the
                // blocks in widget order.
                AttachmentInfo attachmentInfo = (AttachmentInfo) CollectionsKt.firstOrNull(foundAttachments);

                if (attachmentInfo != null) {
                    attachmentInfo.setFileId(pendingAttachment.getServerFileId());
                }

                if (attachmentInfo != null) {
                    attachmentInfo.setPreviewPath(null);
                }

                // With the local path cleared, this entry no longer appears in later
                // getPendingAttachments results.
                if (attachmentInfo != null) {
                    attachmentInfo.setLocalPath(null);
                }
            }
        }
    }

    /**
     * Linear scan over all records; returns the first whose local path equals the argument, or
     * null when none does.
     */
    public final PendingAttachment findByLocalPath(String localPath) {
        Intrinsics.checkNotNullParameter(localPath, "localPath");

        Collection<PendingAttachment> values = attachmentsByUid.values();
        Iterator<PendingAttachment> iterator = values.iterator();
        Object obj = null;

        while (iterator.hasNext()) {
            Object e = iterator.next();
            PendingAttachment it = (PendingAttachment) e;
            if (Intrinsics.areEqual(it.getLocalFilePath(), localPath)) {
                obj = e;
                break;
            }
        }
        return (PendingAttachment) obj;
    }

    @Override
    public org.koin.core.Koin getKoin() {
        return org.koin.core.component.KoinComponent.DefaultImpls.getKoin(this);
    }
}
