package by.peltelin.avid.android.avidreader.db

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * View Model to keep a reference to the card repository and
 * an up-to-date list of all cards.
 */

class CardViewModel(private val repository: CardRepository) : ViewModel() {

    /**
     * asLiveData collects the repository flow only while the LiveData has active observers.
     */
    val allCards: LiveData<List<Card>> = repository.allCards.asLiveData()

    /**
     * Runs in viewModelScope, so the insert is cancelled if the view model is cleared first.
     */
    fun insert(card: Card) = viewModelScope.launch {
        repository.insert(card)
    }
}
