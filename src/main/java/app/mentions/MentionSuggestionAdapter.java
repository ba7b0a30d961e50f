package app.mentions;

import android.widget.BaseAdapter;

import hd.z_2;

import java.util.List;

import app.core.WeakObserverList;

import util.core.j_2;

public abstract class MentionSuggestionAdapter
        extends BaseAdapter {
    
    /**
     * The character that starts a mention query for this adapter.
     */
    public abstract char getTriggerChar();
    
    public abstract WeakObserverList<z_2> getSource();

    /**
     * Does nothing by default; subclasses override it to react to changed items.
     */
    public void onItemChanged(String id, CharSequence sequence) {
        j_2.f(id, "id");
    }

    public abstract List<Mentionable> search(CharSequence query);

    /**
     * Does nothing by default.
     */
    public void reset() {
    }

    public abstract void setItems(List<? extends Mentionable> items);
}
