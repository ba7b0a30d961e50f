/*
 * Adds paging state to ListViewModel: a nullable cursor, a flag for more pages and a fixed page
 * size of 20, which subclasses read and set. loadMore runs load again with the stored cursor and
 * leaves the state unchanged.
 */
package app.ui.list;

import draleza.DiffableItem;

public abstract class PagedListViewModel<T extends DiffableItem> extends ListViewModel<T> {

    private boolean hasMore;
    private Long nextCursor;

    private final int pageSize = 20;

    public final boolean isHasMore() {
        return hasMore;
    }

    public final Long getNextCursor() {
        return nextCursor;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setNextCursor(Long nextCursor) {
        this.nextCursor = nextCursor;
    }

    @Override
    public void loadMore() {
        this.load();
    }

    @Override
    public void reload() {
        // The cursor is cleared before super.reload, so the load that call starts sees no cursor.
        this.nextCursor = null;

        super.reload();
    }
}
