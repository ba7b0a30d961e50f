/*
 * Supplies the feed items for one group's notification settings and signals when they must be
 * rebuilt. Items are computed on demand from ModelCache and the GroupNotificationRepository, so
 * observers of refreshSignal receive only a bare notification and then call getItems again. The
 * signal fires when the repository reports a change, when a setting is saved, and when the
 * notificationsEnabled flag is reset. The repository observer is added in the constructor and
 * removed in onCleared.
 */
package app.groups2;

import androidx.lifecycle.ViewModel;

import app.cache.ModelCache;
import app.core.GettingStartedPrefs;
import app.core.ObserverExtensionsKt;
import app.core.WeakObserverList;
import app.feed2.FeedItem;
import app.feed2.FeedState;
import app.groups.GroupNotificationRepository;

import com.zentelor.android.data.models.Group;
import com.zentelor.android.data.models.GroupNotificationSetting;
import com.zentelor.android.data.models.GroupNotificationValue;
import com.zentelor.android.data.models.User;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GroupNotificationViewModel extends ViewModel implements FeedState {
    private final String groupId;
    private final GroupNotificationRepository notificationRepository;
    /**
     * Can only change from its constructor value to false; once it is false, getItems stops adding
     * the group name item.
     */
    private boolean notificationsEnabled;
    private final WeakObserverList<Unit> refreshSignal;

    public GroupNotificationViewModel(String groupId, boolean notificationsEnabled) {
        Intrinsics.checkNotNullParameter(groupId, "groupId");
        this.groupId = groupId;
        this.refreshSignal = new WeakObserverList<>();
        this.notificationRepository = new GroupNotificationRepository(groupId);
        this.notificationsEnabled = notificationsEnabled;
        observeSettings();
    }

    /**
     * Bit value 2 in mask forces clearChanged to false before delegating.
     */
    public static void updateSetting$default(GroupNotificationViewModel viewModel, GroupNotificationSetting setting, boolean clearChanged, int mask, Object unused) {
        if ((mask & 2) != 0) {
            clearChanged = false;
        }
        viewModel.updateSetting(setting, clearChanged);
    }

    public final GroupNotificationSetting getSetting() {
        return this.notificationRepository.getSetting();
    }

    /**
     * A group that is not archived gets a setting item whose flag is true only when the group is
     * not direct and notificationsEnabled is false. An archived group gets an archive info item
     * instead, holding the archiving user, the reason and the linked space name, all looked up in
     * the cache. A name item follows only for a group that is not direct and has
     * notificationsEnabled true. E.g. group "42", not archived, flag on: [GroupSettingItem(false),
     * TextItem(name)]; group "-1": [GroupSettingItem(false)].
     */
    @Override
    public List<FeedItem> getItems() {
        ArrayList arrayList = new ArrayList();
        ModelCache.GroupCache groupCache = ModelCache.GroupCache.instance;
        Group group = groupCache.getById(this.groupId);
        // The id "-1" is the one that getUpdateState reports as DIRECT, and it never gets a name
        // item.
        boolean isDirect = Intrinsics.areEqual(this.groupId, "-1");
        boolean z = true;
        if (group == null || !group.isArchived()) {
            if (isDirect || this.notificationsEnabled) {
                z = false;
            }
            arrayList.add(new FeedItem.GroupSettingItem(this.groupId, z, getSetting()));
        } else {
            ModelCache.UserCache userCache = ModelCache.UserCache.instance;
            User archivedBy = group.getArchivedByUserID() == null ? null : userCache.getById(group.getArchivedByUserID());
            Group linkedSpace = group.getArchivalLinkedSpaceID() == null ? null : groupCache.getById(group.getArchivalLinkedSpaceID());
            arrayList.add(new FeedItem.UserInfoItem(archivedBy, group.getArchivalReason(), linkedSpace == null ? null : linkedSpace.getName(), group.getArchivalLinkedSpaceID()));
        }
        if (!isDirect) {
            if (this.notificationsEnabled) {
                z = false;
            }
            if (!z) {
                arrayList.add(new FeedItem.TextItem(group == null ? null : group.getName()));
            }
        }
        return arrayList;
    }

    @Override
    public WeakObserverList<Unit> getItemsLiveData() {
        return this.refreshSignal;
    }

    @Override
    public GettingStartedPrefs.GettingStartedType getUpdateState() {
        if (Intrinsics.areEqual(this.groupId, "-1")) {
            return GettingStartedPrefs.GettingStartedType.DIRECT;
        }
        return null;
    }

    public void observeSettings() {
        GroupNotificationViewModel viewModel = this;
        this.notificationRepository.getNotificationChanges().addObserver(this, value -> onSettingChanged(viewModel, value));
    }

    /**
     * Ignores the value itself; observers rebuild from getSetting.
     */
    private static final void onSettingChanged(GroupNotificationViewModel viewModel, GroupNotificationValue value) {
        Intrinsics.checkNotNullParameter(viewModel, "this$0");
        ObserverExtensionsKt.notifyObservers(viewModel.getItemsLiveData());
    }

    /**
     * Unregisters by owner key, so the repository stops calling back into a cleared model.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        this.notificationRepository.getNotificationChanges().removeObserver(this);
    }

    public final void resetNotificationsChanged() {
        this.notificationsEnabled = false;
        ObserverExtensionsKt.notifyObservers(getItemsLiveData());
    }

    /**
     * Saves first and notifies last, so the rebuild sees both the new setting and the flag.
     */
    public final void updateSetting(GroupNotificationSetting setting, boolean clearChanged) {
        Intrinsics.checkNotNullParameter(setting, "setting");
        this.notificationRepository.saveSetting(setting);
        if (clearChanged) {
            this.notificationsEnabled = false;
        }
        ObserverExtensionsKt.notifyObservers(getItemsLiveData());
    }
}
