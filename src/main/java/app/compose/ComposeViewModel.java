/*
 * Holds the state of a compose screen (title, rich text, topics, session id, audience and
 * mentions) and turns it into content tasks for a ContentTaskManager. setMode must be called
 * first: it records the ComposerSource, which is a content reference, a new draft or an edit of an
 * existing thread, and for the first two it seeds the audience. The screen then sends edits
 * through setText, setTitle, setTopics, setMentions and setAudienceState, and audience changes
 * reach observers as an AudienceState through a MutableLiveData. submit builds a PostThread or
 * EditThread task. saveDraft builds a DraftThread task only when the content differs from its
 * source, and onDraftUpdated switches the mode to the draft the manager reports back.
 */
package app.compose;

import android.text.SpannableStringBuilder;

import androidx.lifecycle.ViewModel;

import app.cache.ModelCache;

import com.zentelor.android.data.models.ContentTask;
import com.zentelor.android.data.models.ContentTaskKt;
import com.zentelor.android.data.models.Status;
import com.zentelor.android.data.models.ExpandedThread;
import com.zentelor.android.data.models.UserList;
import com.zentelor.android.data.threadformat.Content;
import com.zentelor.android.data.threadformat.ContentHolder;
import com.zentelor.android.data.threadformat.Document;
import com.zentelor.android.data.threadformat.MentionType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;

import app.audience.AudienceState;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import org.koin.core.Koin;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.koin.core.component.KoinComponent;

import kotlin.LazyThreadSafetyMode;

import kotlin.text.StringsKt;

import app.richtext.RichTextCodec;

import app.format.node.BlockItem;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import app.contenttask.ContentTaskManager;

/**
 * Implements KoinComponent so the lazy initializers in the constructor can reach the root Koin
 * scope through getKoin().
 */
public final class ComposeViewModel extends ViewModel implements KoinComponent {
    private String title;
    private SpannableStringBuilder text;
    /**
     * getSessionId throws while this is null, and submit and saveDraft both call it, so
     * setSessionId must run before either of them.
     */
    public String sessionId;
    /**
     * Null until setMode runs; submit, saveDraft and both change checks throw an
     * uninitialized-property exception before then.
     */
    private ComposerSource mode;
    /**
     * Null means no space is chosen; a NewDraft or ContentReference source can set it through
     * setMode.
     */
    private String spaceId;
    private final androidx.lifecycle.MutableLiveData<AudienceState> audienceStateLiveData = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Passed unchanged into every task it builds; never null, because setTopics rejects null.
     */
    private List<String> topics = CollectionsKt.emptyList();
    private final Lazy formatter;
    private final Lazy taskSubmitter;
    /**
     * mentionedUserIds and mentionedListIds are rebuilt by setMentions, while userIds and emails
     * come from setAudienceState or a NewDraft source; all four keep insertion order, so lists
     * built from them do too.
     */
    private Set<String> mentionedUserIds;
    private Set<String> mentionedListIds;
    private Set<String> userIds;
    private Set<String> emails;

    public ComposeViewModel() {
        // SYNCHRONIZED makes each lazy value resolve its dependency once, even when it is first
        // read from several threads.
        LazyThreadSafetyMode threadSafety = LazyThreadSafetyMode.SYNCHRONIZED;
        // both dependencies are resolved lazily through Koin
        formatter = LazyKt.lazy(threadSafety, new Function0() {
            @Override
            public Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(RichTextCodec.class), null, null);
            }
        });
        taskSubmitter = LazyKt.lazy(threadSafety, new Function0() {
            @Override
            public Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ContentTaskManager.class), null, null);
            }
        });
        mentionedUserIds = new LinkedHashSet<>();
        mentionedListIds = new LinkedHashSet<>();
        userIds = new LinkedHashSet<>();
        emails = new LinkedHashSet<>();
    }

    /**
     * False for a null or empty text; text made only of whitespace still counts as text.
     */
    private final boolean hasText() {
        CharSequence text = this.text;
        return text != null && text.length() > 0;
    }

    /**
     * Valid only in ThreadDraft mode. When the draft has a user id, the title is compared with the
     * draft's own title; otherwise it is compared with the cached thread's title, and a thread
     * missing from the cache counts as a change. The body is trimmed before it is compared with
     * the holder's text, so a text of "  hi " against a holder of "hi" with an unchanged title
     * gives false.
     */
    private final boolean hasEditThreadChanges() {
        ComposerSource mode = this.mode;
        if (mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mode");
            throw null;
        }
        ComposerSource.ThreadDraft thread_draft_mode = mode instanceof ComposerSource.ThreadDraft ? (ComposerSource.ThreadDraft) mode : null;
        if (thread_draft_mode == null) {
            throw new IllegalStateException("hasEditThreadChanges called for incorrect mode");
        }

        boolean z_2;
        String user_id = thread_draft_mode.getUserId();
        if (user_id != null) {
            z_2 = !Intrinsics.areEqual(this.title, thread_draft_mode.getTitle());
        } else {
            ExpandedThread thread = ModelCache.ThreadCache.instance.getById(thread_draft_mode.getThreadId());
            if (thread == null) {
                return true;
            }

            z_2 = !Intrinsics.areEqual(this.title, thread.getTitle());
        }

        String strS0 = StringsKt.trim(String.valueOf(this.text)).toString();

        ContentHolder contentHolder = thread_draft_mode.contentHolder();
        CharSequence text2 = contentHolder != null ? contentHolder.getText() : null;
        return z_2 || !Intrinsics.areEqual(strS0, String.valueOf(text2));
    }

    /**
     * Valid only in NewDraft mode. Reports a change when the title, trimmed body, audience users
     * (mentioned users included), emails or space id differ from the draft. Users and emails are
     * compared as sets, so [a, b] against [b, a, a] counts as equal.
     */
    private final boolean hasNewThreadDraftChanges() {
        ComposerSource mode = this.mode;
        if (mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mode");
            throw null;
        }

        ComposerSource.NewDraft new_draft_mode = mode instanceof ComposerSource.NewDraft ? (ComposerSource.NewDraft) mode : null;
        if (new_draft_mode == null) {
            throw new IllegalStateException("hasNewThreadDraftChanges called for incorrect mode");
        }

        return !Intrinsics.areEqual(this.title, new_draft_mode.getTitle())
                || !Intrinsics.areEqual(StringsKt.trim(String.valueOf(this.text)).toString(), String.valueOf(new_draft_mode.contentHolder().getText()))
                || !Intrinsics.areEqual(CollectionsKt.toSet(getAudienceUserIds()), CollectionsKt.toSet(new_draft_mode.getAudienceUserIds()))
                || !Intrinsics.areEqual(CollectionsKt.toSet(this.emails), CollectionsKt.toSet(new_draft_mode.getAudienceEmails()))
                || !Intrinsics.areEqual(this.spaceId, new_draft_mode.getAudienceSpaceId());
    }

    /**
     * Copies every list into a fresh mutable set, which collapses duplicates and keeps later edits
     * out of the caller's lists, and then notifies observers.
     */
    private final void applyAudience(String spaceId, List<String> users, List<String> emails, List<String> mentionedUsers, List<String> mentionedLists) {
        this.spaceId = spaceId;
        this.userIds = CollectionsKt.toMutableSet(users);
        this.emails = CollectionsKt.toMutableSet(emails);
        this.mentionedUserIds = CollectionsKt.toMutableSet(mentionedUsers);
        this.mentionedListIds = CollectionsKt.toMutableSet(mentionedLists);
        publishAudienceState();
    }

    /**
     * Every task leaves the view model through here; the manager is resolved from Koin on first
     * use.
     */
    private final void dispatch(ContentTask task) {
        getTaskSubmitter().addTask(task);
    }

    /**
     * Uses setValue, which LiveData allows only on the main thread, so setAudienceState,
     * setMentions and setMode must run there when they publish.
     */
    private final void publishAudienceState() {
        this.audienceStateLiveData.setValue(getAudienceState());
    }

    // audience users together with the users mentioned in the text
    private final List<String> getAudienceUserIds() {
        // SetsKt.plus builds a new set, so both fields stay unchanged, and a user who is both
        // chosen and mentioned appears once, with chosen users first.
        return CollectionsKt.toList(SetsKt.plus(this.userIds, this.mentionedUserIds));
    }

    private final ContentTaskManager getTaskSubmitter() {
        return (ContentTaskManager) this.taskSubmitter.getValue();
    }

    private final RichTextCodec getFormatter() {
        return (RichTextCodec) this.formatter.getValue();
    }

    /**
     * Converts the spannable text to a Document and then to JSON through the codec. Returns null
     * only when no text was set, and every caller here replaces that with an empty string.
     */
    public final String getSerializedText() {
        SpannableStringBuilder spannableStringBuilder = this.text;
        if (spannableStringBuilder == null) {
            return null;
        }

        Document document = getFormatter().toDocument(spannableStringBuilder);
        return getFormatter().toJson(document);
    }

    public final androidx.lifecycle.MutableLiveData<AudienceState> getAudienceStateLiveData() {
        return this.audienceStateLiveData;
    }

    public final String getSessionId() {
        String str = this.sessionId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionId");
            throw null;
        }
        return str;
    }

    /**
     * True as soon as any audience part is present: a space, a chosen or mentioned user, or an
     * email. Mentioned lists on their own do not count.
     */
    public final boolean hasPendingAudienceChanges() {
        return this.spaceId != null || !getAudienceUserIds().isEmpty() || !this.emails.isEmpty();
    }

    /**
     * Ignores updates that lack a uid or whose task is not a DraftThread. Otherwise it switches
     * the mode to the stored draft through setMode, so the next saveDraft compares against that
     * draft.
     */
    public final void onDraftUpdated(ContentTaskManager.TaskUpdate update) {
        Intrinsics.checkNotNullParameter(update, "update");
        if (update.getUid() != null && (update.getTask() instanceof ContentTask.DraftThread)) {
            setMode(ComposerSource.SourceFactory.fromTask((ContentTask.DraftThread) update.getTask(), update.getUid()));
        }
    }

    public final void setAudienceState(AudienceState audienceState) {
        Intrinsics.checkNotNullParameter(audienceState, "audienceState");
        applyAudience(audienceState.getSpaceId(), audienceState.getUsers(), audienceState.getEmails(), audienceState.getMentionedUserIds(), audienceState.getMentionedUserListIds());
    }

    /**
     * Stores the builder reference itself, so later edits to the same builder are seen by submit
     * and saveDraft.
     */
    public final void setText(SpannableStringBuilder spannableStringBuilder) {
        this.text = spannableStringBuilder;
    }

    /**
     * Rebuilds both mention sets from scratch, and a null set leaves them cleared without
     * notifying observers. A USER_LIST mention records the list id and, when the list is cached,
     * adds its members as mentioned users; an uncached list adds no users. Mention types other
     * than USER and USER_LIST are skipped.
     */
    public final void setMentions(Set<BlockItem.MentionBlock> set) {
        this.mentionedUserIds.clear();
        this.mentionedListIds.clear();

        if (set == null) {
            return;
        }

        for (BlockItem.MentionBlock mentionBlock : set) {
            if (mentionBlock.getMentionType() == MentionType.USER) {
                this.mentionedUserIds.add(mentionBlock.getUid());
                continue;
            }
            if (mentionBlock.getMentionType() == MentionType.USER_LIST) {
                this.mentionedListIds.add(mentionBlock.getUid());

                // a mentioned list also mentions all of its members
                UserList by_id = ModelCache.UserListCache.instance.getById(mentionBlock.getUid());
                if (by_id == null) {
                    continue;
                }
                this.mentionedUserIds.addAll(by_id.getMemberIDs());
            }
        }

        publishAudienceState();
    }

    /**
     * A NewDraft replaces the whole audience with the draft's space, users and emails and clears
     * the mentions. A ContentReference with a usable text resets the audience to just that space.
     * A ThreadDraft leaves the audience as it is.
     */
    public final void setMode(ComposerSource mode) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        this.mode = mode;
        if (mode instanceof ComposerSource.NewDraft) {
            ComposerSource.NewDraft new_draft_mode = (ComposerSource.NewDraft) mode;
            applyAudience(new_draft_mode.getAudienceSpaceId(), new_draft_mode.getAudienceUserIds(), new_draft_mode.getAudienceEmails(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
        } else if (mode instanceof ComposerSource.ContentReference) {
            String text = ((ComposerSource.ContentReference) mode).getText();
            // a space id of "-1" is ignored
            if (text != null && !Intrinsics.areEqual(text, "-1")) {
                // Chosen users, emails and both mention sets are cleared here, so only the space
                // remains.
                applyAudience(text, CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
            }
        } else {
            boolean z_2 = mode instanceof ComposerSource.ThreadDraft;
        }
    }

    public final void setTopics(List<String> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.topics = list;
    }

    public final void setSessionId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.sessionId = str;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    /**
     * Returns false without dispatching when there is no text; a title alone is not enough. A null
     * title or null serialized text is sent as an empty string in every branch.
     */
    public final boolean submit() {
        if (!hasText()) {
            return false;
        }
        ComposerSource mode = this.mode;
        if (mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mode");
            throw null;
        }

        ContentTask postThread;
        if (mode instanceof ComposerSource.ContentReference) {
            String str = this.title;
            String str2 = str == null ? "" : str;

            String serializedText = getSerializedText();
            if (serializedText == null) {
                serializedText = "";
            }

            String str3 = this.spaceId;
            List<String> userIds_2 = getAudienceUserIds();
            List list = CollectionsKt.toList(this.emails);
            List<String> list3 = this.topics;
            String sessionId_2 = getSessionId();

            // Each task gets a fresh random uid, the current time in milliseconds and NOT_STARTED
            // status; the last argument is null here, and the NewDraft branch puts its draft id in
            // that slot.
            postThread = new ContentTask.PostThread(ContentTaskKt.randomUUID(), System.currentTimeMillis(), Status.NOT_STARTED, list3, serializedText, sessionId_2, str2, str3, userIds_2, list, null);
        } else if (mode instanceof ComposerSource.NewDraft) {
            String str4 = this.title;
            String str5 = str4 == null ? "" : str4;

            String serializedText2 = getSerializedText();
            if (serializedText2 == null) {
                serializedText2 = "";
            }

            String str6 = this.spaceId;
            List<String> userIds_3 = getAudienceUserIds();
            List list4 = CollectionsKt.toList(this.emails);
            String id_2 = ((ComposerSource.NewDraft) mode).getDraftId();
            List<String> list5 = this.topics;
            String sessionId_3 = getSessionId();

            postThread = new ContentTask.PostThread(ContentTaskKt.randomUUID(), System.currentTimeMillis(), Status.NOT_STARTED, list5, serializedText2, sessionId_3, str5, str6, userIds_3, list4, id_2);
        } else {
            // Only the three ComposerSource kinds are handled; any other subtype throws
            // NoWhenBranchMatchedException.
            if (!(mode instanceof ComposerSource.ThreadDraft)) {
                throw new NoWhenBranchMatchedException();
            }
            String serializedText3 = getSerializedText();
            if (serializedText3 == null) {
                serializedText3 = "";
            }

            String str7 = this.title;
            String str8 = str7 == null ? "" : str7;

            ComposerSource.ThreadDraft thread_draft_mode = (ComposerSource.ThreadDraft) mode;
            String threadId = thread_draft_mode.getThreadId();
            String userId = thread_draft_mode.getUserId();
            List<String> list7 = this.topics;
            String sessionId_4 = getSessionId();
            // An edit carries the thread and user ids but no audience: space, users and emails are
            // not sent.
            postThread = new ContentTask.EditThread(ContentTaskKt.randomUUID(), System.currentTimeMillis(), Status.NOT_STARTED, list7, serializedText3, sessionId_4, str8, threadId, userId);
        }

        dispatch(postThread);
        return true;
    }

    /**
     * Returns true only when a DraftThread task was dispatched. Each mode has its own test for
     * whether there is anything to save: a ContentReference compares with its template text, a
     * NewDraft uses hasNewThreadDraftChanges and a ThreadDraft uses hasEditThreadChanges.
     */
    public final boolean saveDraft() {
        ComposerSource mode = this.mode;
        if (mode == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mode");
            throw null;
        }

        if (mode instanceof ComposerSource.ContentReference) {
            // Without template content, any non-empty text is worth saving. With template content,
            // only text that differs from the template after both are trimmed counts, so a
            // template "Agenda:" with the text " Agenda: " creates no draft.
            boolean zB = hasText();
            ComposerSource.ContentReference newThread = (ComposerSource.ContentReference) mode;
            Content content = newThread.getContent();
            if ((content == null ? null : content.contentHolder()) != null) {
                String templateText = StringsKt.trim(String.valueOf(newThread.getContent().contentHolder().getText())).toString();
                SpannableStringBuilder text = this.text;
                zB = !Intrinsics.areEqual(templateText, String.valueOf(text != null ? StringsKt.trim(text) : null));
            }

            if (zB) {
                String str = this.title;
                if (str == null) {
                    str = "";
                }
                String serializedText = getSerializedText();
                if (serializedText == null) {
                    serializedText = "";
                }

                List<String> userIds_2 = getAudienceUserIds();
                List list2 = CollectionsKt.toList(this.emails);
                String str2 = this.spaceId;
                List<String> list3 = this.topics;
                String sessionId_2 = getSessionId();

                // The last two arguments are null here; the NewDraft branch fills them with the
                // draft id and content id, and the ThreadDraft branch with the user id and thread
                // id.
                ContentTask.DraftThread draftThread2 = new ContentTask.DraftThread(ContentTaskKt.randomUUID(), System.currentTimeMillis(), Status.NOT_STARTED, list3, serializedText, sessionId_2, str, str2, userIds_2, list2, null, null);
                draftThread2.getUid();
                dispatch(draftThread2);
                return true;
            }

            return false;
        }

        if (mode instanceof ComposerSource.NewDraft) {
            if (hasNewThreadDraftChanges()) {
                ComposerSource.NewDraft new_draft_mode = (ComposerSource.NewDraft) mode;
                String draftId = new_draft_mode.getDraftId();
                // Unlike the other branches, a null title is passed on as null, not as an empty
                // string.
                String str3 = this.title;
                String serializedText2 = getSerializedText();
                if (serializedText2 == null) {
                    serializedText2 = "";
                }
                List<String> userIds_3 = getAudienceUserIds();
                List list4 = CollectionsKt.toList(this.emails);
                String str4 = this.spaceId;
                String contentId = new_draft_mode.getContentId();
                List<String> list5 = this.topics;
                String sessionId_3 = getSessionId();

                dispatch(new ContentTask.DraftThread(ContentTaskKt.randomUUID(), System.currentTimeMillis(), Status.NOT_STARTED, list5, serializedText2, sessionId_3, str3, str4, userIds_3, list4, draftId, contentId));
                return true;
            }
            return false;
        }

        if (!(mode instanceof ComposerSource.ThreadDraft)) {
            throw new NoWhenBranchMatchedException();
        }
        if (hasEditThreadChanges()) {
            String str6 = this.title;
            String str7 = str6 == null ? "" : str6;

            String serializedText3 = getSerializedText();
            if (serializedText3 == null) {
                serializedText3 = "";
            }

            ComposerSource.ThreadDraft thread_draft_mode = (ComposerSource.ThreadDraft) mode;
            String threadId = thread_draft_mode.getThreadId();
            String str8 = thread_draft_mode.getUserId();
            List<String> list6 = this.topics;
            String sessionId_4 = getSessionId();

            // A draft of an edit sends no space, users or emails, and the two trailing slots hold
            // the user id and the thread id.
            dispatch(new ContentTask.DraftThread(ContentTaskKt.randomUUID(), System.currentTimeMillis(), Status.NOT_STARTED, list6, serializedText3, sessionId_4, str7, null, null, null, str8, threadId));
            return true;
        }
        return false;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Copies all four sets into new lists, so a published AudienceState does not change when the
     * sets are edited later.
     */
    public final AudienceState getAudienceState() {
        List user_ids_2 = CollectionsKt.toList(this.userIds);
        List emails_2 = CollectionsKt.toList(this.emails);
        String str = this.spaceId;
        List user_ids_3 = CollectionsKt.toList(this.mentionedUserIds);
        List user_list_ids_2 = CollectionsKt.toList(this.mentionedListIds);

        return new AudienceState(user_ids_2, emails_2, str, user_ids_3, user_list_ids_2);
    }
}
