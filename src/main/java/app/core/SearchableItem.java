package app.core;

import java.util.List;

public interface SearchableItem {
    String getUid();

    List<String> getSearchableFields();
}
