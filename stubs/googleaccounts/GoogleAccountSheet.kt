// Stand-in for the Google account sheet (a sign-in service): the credential provider that
// androidx.credentials' CredentialManager finds through the app's manifest, as it finds Google Play
// services' on a phone. It answers "Sign in with Google" with an ID token for the account this run
// chose, the `friends.google.account` setting (an email; `friends.google.admin=true` gives that
// account the admin claim), and with "no credential" when no account was chosen.
package googleaccounts

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleAccountSheet(@Suppress("unused") private val context: Context) : CredentialProvider {

    /** The manifest entry that names this provider, as Play services' holder service does. */
    class Holder : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val email = System.getProperty(ACCOUNT)
        val google = request.credentialOptions.any {
            it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL ||
                it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_SIWG_CREDENTIAL
        }
        executor.execute {
            if (!google || email.isNullOrBlank()) callback.onError(NoCredentialException("No Google account on this device."))
            else callback.onResult(GetCredentialResponse(credentialFor(email.trim())))
        }
    }

    private fun credentialFor(email: String): GoogleIdTokenCredential {
        val name = email.substringBefore('@').replaceFirstChar { it.uppercase() }
        val token = JSONObject().put("sub", email.lowercase()).put("email", email)
            .put("email_verified", true).put("name", name)
        if (System.getProperty(ADMIN) == "true") token.put("admin", true)
        return GoogleIdTokenCredential.Builder().setId(email).setIdToken(token.toString()).setDisplayName(name).build()
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("The account sheet only signs in.")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        const val ACCOUNT = "friends.google.account"
        const val ADMIN = "friends.google.admin"
    }
}
