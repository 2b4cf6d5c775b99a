// Stand-in for Google sign-in (Google Play services' Credential Manager provider; a sign-in service, not
// rebuilt): a CredentialProvider that androidx.credentials loads through the manifest meta-data
// "androidx.credentials.CREDENTIAL_PROVIDER_KEY" (stubs/AndroidManifest.xml). It opens no account picker: a
// Google ID option is answered for the device's one account with an unsigned JWT ID token naming it, its
// audience the option's server client id and its nonce the option's nonce.
package googlesignin

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleSignInProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    companion object {
        /** The Google account on the device. */
        const val ACCOUNT = "user@gmail.com"
    }

    /**
     * Fixed to true here, whereas the Play services provider reports availability only when Google
     * Play services is usable on the device.
     */
    override fun isAvailableOnDevice() = true

    /**
     * The cancellation signal is ignored, so a cancelled request still receives its result, unlike
     * a real provider that stops on cancellation.
     */
    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val (clientId, nonce) = request.credentialOptions.firstNotNullOfOrNull {
            when (it) {
                is GetSignInWithGoogleOption -> it.serverClientId to it.nonce
                is GetGoogleIdOption -> it.serverClientId to it.nonce
                else -> null
            }
        } ?: return executor.execute { callback.onError(NoCredentialException("No Google ID option")) }
        val now = System.currentTimeMillis() / 1000
        val claims = JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId)
            .put("sub", ACCOUNT).put("email", ACCOUNT).put("email_verified", true)
            .put("nonce", nonce).put("iat", now).put("exp", now + 3600)
        val part = { json: JSONObject -> Base64.getUrlEncoder().withoutPadding().encodeToString(json.toString().toByteArray()) }
        val idToken = part(JSONObject().put("alg", "none").put("typ", "JWT")) + "." + part(claims) + "."
        val data = GoogleIdTokenCredential.Builder().setId(ACCOUNT).setIdToken(idToken).build().data
        val credential = CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException("Google sign-in creates no credential")) }

    /** Nothing is kept between sign-ins, so a clear always succeeds. */
    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?, executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }
}
