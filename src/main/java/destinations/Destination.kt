/*
 * Screens reached through navigateTo; WebContent carries the kind of web page.
 */
package destinations

import com.jaltevio.navigation.model.WebContentType

sealed class Destination {
    data class WebContent(val type: WebContentType) : Destination()
}
