/*
 * Contract for a refreshable, observable source of id sets looked up by group.
 */
package app.cache;

import app.core.WeakObserverList;
import kotlin.Unit;

import java.util.Set;

public interface NotificationSource {

    void refresh();

    Set<String> getUidsForGroup(String str);

    WeakObserverList<Unit> getUpdates();
}
