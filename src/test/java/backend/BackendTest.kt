/*
 * Runs the app's Retrofit auth and subscription APIs and its auth error mapper against a local
 * Backend, started afresh for each test instance and stopped after it. Tests sign up through
 * register and verify-email: the code comes from mailed, and the tokens come from the Set-Cookie
 * headers. The tests cover the OTP countdown and block, refresh-token rotation with reuse
 * detection, and payments that stay unpaid until the payment page is confirmed.
 */
package backend

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.telmevik.lagomvpn.auth.api.AuthApi
import com.telmevik.lagomvpn.auth.api.AuthRequest
import com.telmevik.lagomvpn.auth.data.AuthErrorMapper
import com.telmevik.lagomvpn.auth.data.AuthOp
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.lagomvpn.subscription.data.model.ProvisionRequest
import com.telmevik.lagomvpn.subscription.data.repository.VpnConfigService
import com.telmevik.resources.R
import feature.payment.data.model.InitPaymentRequest
import feature.payment.data.model.InitPaymentResponse
import feature.payment.data.model.PaymentStatusResponse
import feature.payment.domain.TariffCatalog
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** The app's own API interfaces and error mapper against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // no app start needed
class BackendTest {
    /**
     * Codes the backend sends, in order; the latest one is the one to verify.
     */
    private val mailed = mutableListOf<String>()
    /**
     * The callback's second argument is the code. The backend is stopped after each test.
     */
    private val backend = Backend(0) { _, code -> mailed += code }.start()
    /**
     * Nulls are left out, unknown keys are ignored, and null or unknown enum values read as the
     * property's default.
     */
    private val json = Json { encodeDefaults = true; explicitNulls = false; ignoreUnknownKeys = true; coerceInputValues = true }

    @After
    fun stop() = backend.stop()

    /**
     * Every request carries the same device id. Redirects are not followed, so a test can read a
     * redirect's Location header itself.
     */
    private fun client(token: String? = null, cookie: String? = null) = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder().header("X-Device-Id", "device-1")
        token?.let { request.header("Authorization", "Bearer $it") }
        cookie?.let { request.header("Cookie", "refresh_token=$it") }
        chain.proceed(request.build())
    }.followRedirects(false).build()

    private fun <T> api(type: Class<T>, token: String? = null, cookie: String? = null): T = Retrofit.Builder()
        .baseUrl(backend.baseUrl).client(client(token, cookie))
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build().create(type)

    /** Signs up by email; the tokens come as cookies of verify-email. */
    private fun signUp(email: String): Map<String, String> = runBlocking {
        val auth = api(AuthApi::class.java)
        assertTrue(auth.register(AuthRequest(email = email)).isSuccessful)
        val verified = auth.verifyEmail(AuthRequest(email = email, code = mailed.last()))
        // Each Set-Cookie header becomes one map entry: "refresh_token=abc; Path=/; HttpOnly"
        // gives "refresh_token" to "abc".
        verified.headers().values("Set-Cookie").associate { it.substringBefore('=') to it.substringAfter('=').substringBefore(';') }
    }

    @Test
    fun wrongCodesCountDownThenBlockEvenTheRightCode() = runBlocking {
        val auth = api(AuthApi::class.java)
        auth.register(AuthRequest(email = "a@b.com"))
        // The wrong code is chosen so that it always differs from the mailed one.
        val wrong = AuthRequest(email = "a@b.com", code = if (mailed.last() == "000000") "111111" else "000000")
        // Renders each message as its resource id, plus the quantity for plurals, so the assertion
        // checks which string and which count were chosen.
        val mapper = AuthErrorMapper(object : ResourceProvider {
            override fun getString(res: Int) = "$res"
            override fun getString(res: Int, vararg formatArgs: Any) = "$res"
            override fun getQuantityString(res: Int, quantity: Int, vararg formatArgs: Any) = "$res/$quantity"
        })
        // Three wrong codes are sent, then the correct one, to show that the block reached after
        // the failures also refuses the right code.
        val messages = List(4) { i ->
            val response = auth.verifyEmail(if (i < 3) wrong else wrong.copy(code = mailed.last()))
            mapper.toAuthException(AuthOp.VerifyEmail, response.code(), response.errorBody()?.string()).message
        }
        val left = R.plurals.auth_error_otp_attempts_left
        val blocked = R.plurals.auth_error_otp_blocked_minutes
        // Worked trace: 2 attempts left, then 1, then blocked for 5 minutes, and the correct
        // fourth code still gets the same 5-minute block.
        assertEquals(listOf("$left/2", "$left/1", "$blocked/5", "$blocked/5"), messages)
    }

    @Test
    fun refreshRotatesOnceAndAReusedTokenEndsTheSession() {
        val old = signUp("a@b.com").getValue("refresh_token")
        val first = api(AuthApi::class.java, cookie = old).refreshTokenCall("key-1").execute().body()!!
        // Replaying the refresh with the same argument returns an equal body instead of rotating
        // again.
        val repeat = api(AuthApi::class.java, cookie = old).refreshTokenCall("key-1").execute().body()!!
        assertEquals(first, repeat)
        // The old token with a new argument counts as reuse and gets 401. From then on even the
        // token the first refresh issued is refused.
        assertEquals(401, api(AuthApi::class.java, cookie = old).refreshTokenCall("key-2").execute().code())
        assertEquals(401, api(AuthApi::class.java, cookie = first.refreshToken).refreshTokenCall("key-3").execute().code())
    }

    /** A payment route of the stand-in, called through OkHttp with the app's DTOs. */
    private fun call(path: String, token: String?, body: InitPaymentRequest? = null) = client(token).newCall(Request.Builder()
        .url(backend.baseUrl + path)
        .apply { if (body != null) post(json.encodeToString(body).toRequestBody("application/json".toMediaType())) }
        .build()).execute()

    private fun status(invoice: String, token: String) =
        json.decodeFromString<PaymentStatusResponse>(call("api/v1/payments/status?invoice_id=$invoice", token).body!!.string())

    @Test
    fun paymentStaysPendingUntilItsPageConfirmsIt() = runBlocking {
        val request = InitPaymentRequest(TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT, "MONETA")
        // Provisions the free tariff without signing in. Init without a token is still refused
        // with 403 and the error code PAYMENTS-001.
        api(VpnConfigService::class.java).provisionNecessaryData(ProvisionRequest(FREE_TARIFF))
        assertTrue(call("api/v1/payments/init", null, request).let { it.code == 403 && "PAYMENTS-001" in it.body!!.string() })

        val token = signUp("a@b.com").getValue("access_token")
        val invoice = json.decodeFromString<InitPaymentResponse>(call("api/v1/payments/init", token, request).body!!.string()).invoiceId!!
        // Polling twice shows the invoice stays unpaid and grants no Pro while its page is
        // unconfirmed.
        repeat(2) { assertFalse(status(invoice, token).isPaid) }
        assertFalse(api(VpnConfigService::class.java, token).getSubscriptionInfo().tariff.isPro)

        // Posting to the page's confirm route plays the user paying. Its answer redirects back to
        // the app's payment_return for this invoice.
        val pay = Request.Builder().url("${backend.baseUrl}_stub/payments/$invoice/confirm").post("".toRequestBody()).build()
        assertTrue(client().newCall(pay).execute().header("Location")!!.contains("payment_return?invoice_id=$invoice"))
        // Only now does the status read paid and the subscription become Pro.
        assertTrue(status(invoice, token).isPaid)
        assertTrue(api(VpnConfigService::class.java, token).getSubscriptionInfo().tariff.isPro)
    }
}
