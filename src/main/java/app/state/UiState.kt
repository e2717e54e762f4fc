/*
 * Closed hierarchy of screen states made of four Loading singletons and two Content singletons, so
 * a when over UiState can be exhaustive without an else.
 */
package app.state

sealed class UiState {

    sealed class Loading : UiState() {
        object Idle : Loading()
        object Refreshing : Loading()
        object Initial : Loading()
        object Failed : Loading()
    }

    sealed class Content : UiState() {
        object Empty : Content()
        object Error : Content()
    }
}
