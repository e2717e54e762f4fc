/*
 * An IOException subtype that load throws when the cached content is null or empty.
 */
package app.articlecache

import java.io.IOException

class CacheException : IOException {
    constructor(message: String) : super(message)
}
