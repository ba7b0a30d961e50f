package search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the search screen and its result pages: the text typed in the search field.
 */
class SearchInputViewModel : ViewModel() {
    val searchText = MutableLiveData<String>()
}
