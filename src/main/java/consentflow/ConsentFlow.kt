package consentflow

/**
 * Asks for the reader's consent where it is needed, over a parent that shows loading.
 */
interface ConsentFlow {
    fun loadForm(force: Boolean = false)

    fun showIfNeeded()

    interface ParentView {
        fun showLoading()
        fun hideLoading()
    }
}
