// Stand-in for the billing service (RevenueCat's servers and the Play Store's billing), which is
// not on these machines: builds real RevenueCat offerings from stubs/billing/products.json and
// answers every purchase unpaid. Only a test's own call to answerPaid() makes it answer paid.
package billing

import android.app.Activity
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.models.Period
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.TestStoreProduct
import java.io.File
import org.json.JSONObject

class BillingStandIn(private val productFile: File = File("stubs/billing/products.json")) {
    private var answersPaid = false
    private val purchased = mutableSetOf<String>()

    fun answerPaid() {
        answersPaid = true
    }

    fun getOfferings(): Offerings {
        val json = JSONObject(productFile.readText())
        val all = json.getJSONObject("offerings").let { offerings ->
            offerings.keys().asSequence().associateWith { id ->
                val packages = offerings.getJSONArray(id)
                Offering(id, id, emptyMap(), (0 until packages.length()).map { toPackage(packages.getJSONObject(it), id) })
            }
        }
        return Offerings(all[json.optString("currentOffering")], all)
    }

    fun purchase(activity: Activity, pkg: Package, onResult: (PurchasesError?) -> Unit) {
        if (!answersPaid) {
            onResult(PurchasesError(PurchasesErrorCode.PaymentPendingError, "No payment was made."))
            return
        }
        purchased += pkg.product.id
        onResult(null)
    }

    fun hasActiveSubscription() = purchased.isNotEmpty()

    private fun toPackage(json: JSONObject, offering: String): Package {
        val periodIso = json.getString("period")
        // Only a Y suffix gives years, and any other unit letter is taken as months. A compound
        // period such as P1Y6M fails toInt, whereas RevenueCat parses full ISO 8601 periods.
        val period = Period(
            periodIso.substring(1, periodIso.length - 1).toInt(),
            if (periodIso.endsWith("Y")) Period.Unit.YEAR else Period.Unit.MONTH,
            periodIso
        )
        val product = TestStoreProduct(
            json.getString("productId"),
            json.getString("title"),
            json.getString("title"),
            json.getString("title"),
            Price(json.getString("price"), json.getLong("priceMicros"), json.getString("currency")),
            period,
            null,
            null,
        )
        return Package(json.getString("identifier"), PackageType.valueOf(json.getString("type")), product, offering)
    }
}
