/*
 * Base list adapter for mention suggestions, tied to a trigger character, that searches
 * Mentionable items for a query.
 */
package app.mentions;

import android.widget.BaseAdapter;

import kotlin.Unit;

import java.util.List;

import app.core.WeakObserverList;

import kotlin.jvm.internal.Intrinsics;

public abstract class MentionSuggestionAdapter
        extends BaseAdapter {
    
    public abstract char getTriggerChar();
    
    public abstract WeakObserverList<Unit> getSource();

    /**
     * The default only requires a non-null id and ignores the change; reset likewise does nothing
     * unless a subclass overrides it.
     */
    public void onItemChanged(String id, CharSequence sequence) {
        Intrinsics.checkNotNullParameter(id, "id");
    }

    public abstract List<Mentionable> search(CharSequence query);

    public void reset() {
    }

    public abstract void setItems(List<? extends Mentionable> items);
}
