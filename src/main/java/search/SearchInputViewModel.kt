package search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the search screen and its result pages: the text typed in the search field, empty as
 * the field opens, so the pages start on the recent searches.
 */
class SearchInputViewModel : ViewModel() {
    val searchText = MutableLiveData("")
}
