package consent

sealed class ConsentEvent {
    /**
     * The reader's situation changed (a purchase, say): the consent form is loaded again, and
     * shown even when consent was already given when force is set.
     */
    data class Update(val force: Boolean) : ConsentEvent()
}
