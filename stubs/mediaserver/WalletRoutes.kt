// Stand-in for the app's media server (not in this tree): the hearts, gifts, VIP and shop routes.
// It never takes money and never grants hearts: purchases are not verified (no hearts added), every
// wallet holds 0 hearts with nothing owned, so spends are refused for lack of hearts and lookups of
// earlier spends find nothing that went through. Free gifts are switched off.
package mediaserver

import com.fensalia.core.util.Hearts
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONArray

internal object WalletRoutes {
    fun install() {
        MediaServer.route("POST", "/v1/hearts/redeem") { c ->
            when {
                Hearts.pack(c.json.optString("productId")) == null -> Reply.fail(400, "bad_product", "That purchase couldn't be checked.")
                else -> Reply.fail(402, "bad_token", "This server can't check purchases with Google Play: no hearts were added.")
            }
        }
        for (path in listOf("/v1/gifts/send", "/v1/vip/buy", "/v1/shop/buy")) MediaServer.route("POST", path) { c ->
            val price = c.json.optInt("expectHearts", 0)
            settled(c) ?: if (price <= 0) badRequest()
            else Reply.fail(402, "not_enough", "You need more hearts.", "need" to price, "balance" to 0)
        }
        MediaServer.route("POST", "/v1/gifts/send-free") { c -> settled(c) ?: Reply.fail(403, "off", "Gifts are paused right now.") }
        MediaServer.route("POST", "/v1/vip/cancel") { c -> settled(c) ?: Reply.fail(409, "no_spot", "You don't have a VIP spot to cancel.") }
        MediaServer.route("POST", "/v1/shop/wear") { c ->
            // Nothing is owned, so only a look that wears nothing can be put on.
            val wearsSomething = c.json.keys().asSequence().any { k ->
                when (val v = c.json.opt(k)) { is String -> v.isNotEmpty(); is JSONArray -> v.length() > 0; else -> false }
            }
            if (wearsSomething) Reply.fail(403, "not_owned", "You don't have that one yet.") else Reply.ok()
        }
        MediaServer.route("POST", "/v1/gifts/hide") { c ->
            val id = c.json.optString("giftDocId")
            if (id.isEmpty() || '/' in id) return@route badRequest()
            val ref = FirebaseFirestore.getInstance().collection("d_gifts").document(id)
            val gift = Tasks.await(ref.get())
            when {
                !gift.exists() -> Reply.fail(404, "not_found", "That gift isn't there any more.")
                gift.getString("to") != c.uid -> Reply.fail(403, "not_your_gift", "You can only hide gifts sent to you.")
                else -> { Tasks.await(ref.update("hidden", true)); Reply.ok() }
            }
        }
        MediaServer.route("POST", "/v1/gifts/hide-from") { c -> if (c.json.optString("uid").isEmpty()) badRequest() else Reply.ok() }
        // Nothing is held for anyone, so there is nothing to forget.
        MediaServer.route("POST", "/v1/hearts/forget") { Reply.ok() }
    }

    /** A spend without its key is refused; a lookup of an earlier one finds that it never went through. */
    private fun settled(c: Call): Reply? = when {
        c.json.optString("key").isEmpty() -> badRequest()
        c.json.optBoolean("lookup") -> Reply.fail(404, "not_found", "No spend with this key went through.")
        else -> null
    }

    private fun badRequest() = Reply.fail(400, "bad_request", "Something went wrong. Please update the app.")
}
