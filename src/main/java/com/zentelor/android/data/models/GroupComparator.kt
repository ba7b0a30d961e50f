package com.zentelor.android.data.models

import java.util.Comparator

class GroupComparator: Comparator<Group> {

    // Direct groups come first, the others are ordered by name
    override fun compare(o1: Group, o2: Group): Int {
        return when {
            // A direct group sorts before any other. Names compare case-sensitively by String
            // ordering.
            o1.isDirect() || o1.name < o2.name && !o2.isDirect() -> -1
            o2.isDirect() || o1.name > o2.name && !o1.isDirect() -> 1
            else -> 0
        }
    }

}
