/*
 * Holds one thread row of the recently viewed list: its id, title, avatar URL, bookmark and direct
 * flags, and its space and organisation names, none of which change after construction. As a
 * DiffableItem it lets a list differ match rows by thread id alone and judge them unchanged from a
 * subset of fields. equals and hashCode, by contrast, cover every field.
 */
package app.recentlyviewed;

import java.util.Objects;

import draleza.DiffableItem;

public final class RecentlyViewedItem implements DiffableItem {
    private final String threadId;
    private final String avatarUrl;
    private final String threadTitle;
    private final boolean isBookmarked;
    private final boolean threadIsDirect;
    private final String spaceName;
    private final String orgName;

    public RecentlyViewedItem(String threadId, String avatarUrl, String threadTitle, boolean isBookmarked,
                              boolean threadIsDirect, String spaceName, String orgName) {
        this.threadId = threadId;
        this.avatarUrl = avatarUrl;
        this.threadTitle = threadTitle;
        this.isBookmarked = isBookmarked;
        this.threadIsDirect = threadIsDirect;
        this.spaceName = spaceName;
        this.orgName = orgName;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    // Avatar and direct flag are left out of the content comparison.
    @Override
    public boolean areContentsTheSame(DiffableItem otherItem) {
        if (otherItem instanceof RecentlyViewedItem) {
            RecentlyViewedItem other = (RecentlyViewedItem) otherItem;
            return Objects.equals(threadId, other.threadId)
                    && Objects.equals(threadTitle, other.threadTitle)
                    && isBookmarked == other.isBookmarked
                    && Objects.equals(spaceName, other.spaceName)
                    && Objects.equals(orgName, other.orgName);
        }
        // Any other DiffableItem type, such as a load state row, never has the same contents as a
        // thread row.
        return false;
    }

    public final String getOrgName() {
        return orgName;
    }

    public final String getSpaceName() {
        return spaceName;
    }

    public final String getThreadId() {
        return threadId;
    }

    public final boolean getThreadIsDirect() {
        return threadIsDirect;
    }

    public final String getThreadTitle() {
        return threadTitle;
    }

    public final boolean isBookmarked() {
        return isBookmarked;
    }

    @Override
    public boolean isItemTheSame(DiffableItem otherItem) {
        // Identity rests on the thread id alone, so a retitled or rebookmarked thread stays the
        // same row and is updated in place rather than removed and reinserted.
        return otherItem instanceof RecentlyViewedItem && Objects.equals(threadId, ((RecentlyViewedItem) otherItem).threadId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecentlyViewedItem)) {
            return false;
        }
        RecentlyViewedItem other = (RecentlyViewedItem) o;
        // Equality compares all seven fields, including avatar and direct flag, so two items can
        // count as unchanged for diffing yet still be unequal here.
        return Objects.equals(threadId, other.threadId)
                && Objects.equals(avatarUrl, other.avatarUrl)
                && Objects.equals(threadTitle, other.threadTitle)
                && isBookmarked == other.isBookmarked
                && threadIsDirect == other.threadIsDirect
                && Objects.equals(spaceName, other.spaceName)
                && Objects.equals(orgName, other.orgName);
    }

    @Override
    public int hashCode() {
        // Expects a non-null threadId, while the other reference fields add 0 when null; each step
        // multiplies by 31, and int overflow simply wraps.
        int result = threadId.hashCode();
        result = result * 31 + (avatarUrl == null ? 0 : avatarUrl.hashCode());
        result = result * 31 + (threadTitle == null ? 0 : threadTitle.hashCode());
        result = result * 31 + (isBookmarked ? 1 : 0);
        result = result * 31 + (threadIsDirect ? 1 : 0);
        result = result * 31 + (spaceName == null ? 0 : spaceName.hashCode());
        result = result * 31 + (orgName == null ? 0 : orgName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RecentlyViewedItem(threadId=" + threadId + ", avatarUrl=" + avatarUrl + ", threadTitle=" + threadTitle
                + ", isBookmarked=" + isBookmarked + ", threadIsDirect=" + threadIsDirect + ", spaceName=" + spaceName
                + ", orgName=" + orgName + ")";
    }
}
