/*
 * The pages WebContentFragment can show; each value needs a url branch there.
 */
package com.jaltevio.navigation.model

enum class WebContentType {
    PRIVACY_POLICY,
}
