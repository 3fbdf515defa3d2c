// Stand-in for an app-store billing service (not rebuilt here): answers a payment asynchronously.
package standin.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

object Billing {
    /** The store's answer; only a test's own call sets it, nothing in the app does. */
    var answerPaid = false

    // Posts callback(answerPaid) to the main looper, as a store answers later.
    fun pay(activity: Activity, plan: String, callback: (paid: Boolean) -> Unit) {
        val paid = answerPaid
        Handler(Looper.getMainLooper()).post { callback(paid) }
    }
}
