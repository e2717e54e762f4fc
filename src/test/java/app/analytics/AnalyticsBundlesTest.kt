/*
 * Checks the analytics bundle builders under Robolectric: ArticleAnalyticsBundle copies its base
 * and limits key and value lengths, null or empty input becomes the placeholder, and
 * ComscoreEventBundle fills fixed labels and cleans the values given to it.
 */
package app.analytics

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsBundlesTest {

    @Test
    fun articleBundleCopiesTheBaseAndCutsKeysAndValues() {
        val base = Bundle().apply { putString("base", "kept") }
        val bundle = ArticleAnalyticsBundle(base)
        // A 50-character key is cut to 40 and a 150-character value to 100, so the entry is read
        // back under "k" times 40 as "v" times 100.
        bundle.putEntry("k".repeat(50), "v".repeat(150))
        // A headline of exactly 100 characters, the value limit, passes unchanged.
        bundle.setHeadline("h".repeat(100))

        val result = bundle.bundle
        assertEquals("kept", result.getString("base"))
        assertEquals("v".repeat(100), result.getString("k".repeat(40)))
        assertEquals("h".repeat(100), result.getString("headline"))
        // Writing to the article bundle leaves the base without the new key, so the base was
        // copied, not shared.
        assertFalse(base.containsKey("headline"))
    }

    @Test
    fun nullOrEmptyBecomesThePlaceholder() {
        val bundle = ArticleAnalyticsBundle(Bundle())
        bundle.putEntry("", null)
        bundle.setSection("")

        // The empty key and the null value both become NOT-SET-IN-APP, so the entry is stored
        // under the placeholder with the placeholder as its value.
        assertEquals("NOT-SET-IN-APP", bundle.bundle.getString("NOT-SET-IN-APP"))
        assertEquals("NOT-SET-IN-APP", bundle.bundle.getString("section"))
    }

    @Test
    fun comscoreBundleHasFixedLabelsAndSanitizedValues() {
        // The 120-character owner site is cut to 100 and the empty application name becomes the
        // placeholder.
        val bundle = ComscoreEventBundle("o".repeat(120), "")
        bundle.setUserLoggedIn(true)
        bundle.setPreviousPage(null)
        bundle.setUserLoginRadiusId(null)

        val result = bundle.bundle
        assertEquals("o".repeat(100), result.getString("ownerSite"))
        assertEquals("NOT-SET-IN-APP", result.getString("applicationName"))
        assertEquals("NativeApp", result.getString("platform"))
        assertEquals("MGN2", result.getString("publishingCompany"))
        assertEquals("1", result.getString("userLoggedIn"))
        assertEquals("NOT-SET-IN-APP", result.getString("previousPage"))
        // Unlike the previous page, a null login id is not replaced: the key stays unset.
        assertNull(result.getString("userLoginRadiusId"))
    }
}
