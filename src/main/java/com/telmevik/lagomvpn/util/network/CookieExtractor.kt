package com.telmevik.lagomvpn.util.network

import android.util.Log
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookie extractor and manager for the auth flow.
 *
 * This class is responsible for:
 * 1. Extracting JWT tokens from Set-Cookie headers
 * 2. Supplying the stored refresh token to the refresh endpoint
 * 3. Managing idempotency keys for auth mutations
 * 4. Clearing tokens on logout
 * 5. Persisting "was ever authenticated" flag
 */
class CookieExtractor(
  private val tokenStorage: TokenStorage,
  private val userPreferencesStore: UserPreferencesStore
) : CookieJar {

  private companion object {
    const val TAG = "CookieExtractor"

    const val ACCESS_TOKEN_COOKIE = "access_token"
    const val JWT_TOKEN_COOKIE = "jwt_token"
    const val AUTH_TOKEN_COOKIE = "auth_token"
    const val REFRESH_TOKEN_COOKIE = "refresh_token"

    /** Path suffix of the refresh endpoint; only it gets the refresh_token cookie. */
    const val AUTH_REFRESH_PATH_SUFFIX = "/auth/refresh"

    fun HttpUrl.isRefreshEndpoint(): Boolean =
      encodedPath.endsWith(AUTH_REFRESH_PATH_SUFFIX)

    fun HttpUrl.parentPath(): String {
      val seg = encodedPath.substringBeforeLast('/', "")
      // Example: /api/auth/refresh gives /api/auth/, and /refresh gives /.
      return if (seg.isBlank()) "/" else "$seg/"
    }
  }

  // Cookie names that carry the access token
  private val accessCookieNames = setOf(ACCESS_TOKEN_COOKIE, JWT_TOKEN_COOKIE, AUTH_TOKEN_COOKIE)

  /**
   * SupervisorJob keeps one failed preference write from cancelling later launches.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /** Returns true if the user was ever successfully authenticated. */
  fun wasEverAuthenticated(): Boolean = userPreferencesStore.getWasEverAuthenticatedBefore()

  fun hasAccessToken(): Boolean = tokenStorage.hasAccessToken()

  fun hasRefreshToken(): Boolean = tokenStorage.hasRefreshToken()

  fun getAccessToken(): String? = tokenStorage.getAccessToken()

  fun getRefreshToken(): String? = tokenStorage.getRefreshToken()

  /**
   * Save authentication (access + refresh) tokens.
   * Updates access token and refresh token.
   */
  fun saveTokens(accessToken: String, refreshToken: String?) {
    tokenStorage.saveTokens(accessToken, refreshToken)
    // Mark as authenticated (blocking-free: scope.launch)
    markAsAuthenticatedAsync()
  }

  /**
   * Save refresh token.
   * Called internally by [saveFromResponse] when a Set-Cookie contains only a refresh_token.
   */
  private fun saveRefreshToken(refreshToken: String) {
    tokenStorage.saveRefreshToken(refreshToken)
  }

  /**
   * Async helper - launches suspend call without blocking
   */
  private fun markAsAuthenticatedAsync() {
    scope.launch {
      userPreferencesStore.markAsAuthenticated()
    }
  }

  /**
   * OkHttp CookieJar hook - saves cookies from every response.
   *
   * Matches jwt_token, auth_token, access_token, and/or refresh_token:
   * - access token present  → call [saveTokens] with both tokens (or the stored refresh token if absent).
   * - only refresh_token    → call [saveRefreshToken] to rotate the refresh token independently.
   * - neither present       → no-op.
   */
  override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
    // Blank values are skipped, so an emptied cookie never replaces a stored token. If several
    // access-cookie names appear, the first non-blank one in response order wins.
    val accessToken = cookies.firstOrNull { it.name in accessCookieNames && it.value.isNotBlank() }?.value
    val newRefreshToken = cookies.firstOrNull { it.name == REFRESH_TOKEN_COOKIE && it.value.isNotBlank() }?.value

    // An access token takes precedence. A refresh-only response updates just the refresh token and
    // never re-marks the user as authenticated.
    when {
      accessToken != null -> {
        // With no refresh cookie in the response, the stored refresh token is passed back in, so
        // saving the new access token keeps it rather than passing null.
        saveTokens(accessToken, newRefreshToken ?: getRefreshToken())
      }
      newRefreshToken != null -> {
        saveRefreshToken(newRefreshToken)
      }
    }
  }

  /**
   * OkHttp CookieJar hook - supplies cookies for outgoing requests.
   *
   * Only supplies the stored refresh_token cookie for the /auth/refresh endpoint;
   * all other requests get no cookies from here.
   */
  override fun loadForRequest(url: HttpUrl): List<Cookie> {
    if (!url.isRefreshEndpoint()) return emptyList()

    // A blank stored token sends no cookie rather than an empty one.
    val refreshToken = getRefreshToken()?.takeIf { it.isNotBlank() } ?: return emptyList()

    return listOf(
      Cookie.Builder()
        .hostOnlyDomain(url.host)
        .path(url.parentPath())
        .name(REFRESH_TOKEN_COOKIE)
        .value(refreshToken)
        .secure()
        .httpOnly()
        .build()
    )
  }

  /**
   * Gets or creates idempotency key for auth mutations.
   */
  @Synchronized
  fun getOrCreateIdempotencyKey(): String {
    // Synchronized so concurrent callers get one key. It is reused until cleared, so retries of
    // the same mutation share it.
    val existing = tokenStorage.getIdempotencyKey()
    return if (existing != null) {
      existing
    } else {
      val newKey = UUID.randomUUID().toString()
      tokenStorage.saveIdempotencyKey(newKey)
      newKey
    }
  }

  /**
   * Clears idempotency key.
   */
  fun clearIdempotencyKey() {
    tokenStorage.clearIdempotencyKey()
  }

  /**
   * Clears all tokens and the authentication flag.
   */
  fun clearAll() {
    tokenStorage.clearAll()
    // The auth flag is cleared later on IO, so wasEverAuthenticated may still return true briefly
    // after this returns.
    scope.launch {
      userPreferencesStore.clearAuthentication()
      Log.d(TAG, "Full logout: tokens and auth flag cleared")
    }
  }

  fun isSessionCleanupPending(): Boolean = tokenStorage.isSessionCleanupPending()
}
