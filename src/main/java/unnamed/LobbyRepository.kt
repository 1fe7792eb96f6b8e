package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The lobby's state: whether the info is on (the menu's info icon shows it). */
class LobbyRepository {
    private val infoVisible = MutableLiveData(false)

    fun infoVisible(): LiveData<Boolean> = infoVisible
}
