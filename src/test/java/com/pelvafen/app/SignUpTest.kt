/*
 * Covers sign-up at three levels. The UI test starts signed out and walks through registration and
 * OTP entry against AppFlowTest's backend, hitting each validation message before entering the
 * valid code. The use-case tests run LoginUseCase and VerifyOtpUseCase against FakeAuthRepository.
 * The data tests put AuthRepositoryImpl and AuthInterceptor in front of a MockWebServer.
 * FakeAuthRepository returns whatever verifyResult holds and keeps the last saved token and user
 * in fields the tests read back.
 */
package com.pelvafen.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.google.gson.Gson
import com.pelvafen.app.data.local.TokenStorage
import com.pelvafen.app.data.remote.api.AuthApi
import com.pelvafen.app.data.remote.interceptor.AuthInterceptor
import com.pelvafen.app.data.repository.AuthRepositoryImpl
import com.pelvafen.app.domain.model.AuthToken
import com.pelvafen.app.domain.model.User
import com.pelvafen.app.domain.repository.AuthRepository
import com.pelvafen.app.domain.usecase.LoginUseCase
import com.pelvafen.app.domain.usecase.VerifyOtpUseCase
import com.pelvafen.app.domain.util.AppError
import com.pelvafen.app.domain.util.Resource
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class SignUpTest : AppFlowTest(signedIn = false) {
    @Test
    fun registerThenVerifyOpensDashboardAndSavesTokenAndUser() {
        // Ten digits in local form are rejected; the number must start with its country code.
        compose.onNodeWithText("Phone number").performTextInput("0712 345 678")
        compose.onNodeWithText("Send Code").performClick()
        compose.waitForText("Phone number must be 12 digits with country code (e.g., 254712345678)")

        compose.onNodeWithText("0712 345 678").performTextClearance()
        compose.onNodeWithText("Phone number").performTextInput("254712345678")
        compose.onNodeWithText("Send Code").performClick()
        compose.waitForText("Enter the 6-digit code sent to 254712345678")

        compose.onNodeWithText("6-digit code").performTextInput("12345")
        compose.onNodeWithText("Verify").performClick()
        compose.waitForText("Please enter all 6 digits")

        // Appending one digit gives 123459, which is six digits but not the code the backend sent,
        // so the check moves on to the server's answer.
        compose.onNodeWithText("6-digit code").performTextInput("9")
        compose.onNodeWithText("Verify").performClick()
        compose.waitForText("Invalid or expired verification code")

        compose.onNodeWithText("123459").performTextClearance()
        // The code the backend issued for this number.
        compose.onNodeWithText("6-digit code").performTextInput(backend.sentCode("254712345678"))
        compose.onNodeWithText("Verify").performClick()
        compose.waitForText("DNS Protection")
        compose.onNodeWithText("254712345678").assertExists()

        val storage = TokenStorage(appContext)
        assertTrue(storage.getToken()!!.accessToken.isNotBlank())
        assertEquals("254712345678", storage.getUser()!!.phoneNumber)

        // Register and OTP are gone from the back stack: back leaves the app.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.activityRule.scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun loginUseCaseRejectsBadNumbersWithItsMessages() = runBlocking {
        val login = LoginUseCase(FakeAuthRepository())
        // Casting to Error makes any accepted input fail the test with a ClassCastException.
        fun message(input: String) = ((runBlocking { login(input) }) as Resource.Error).error.message
        // Spaces and the dash are not digits, so nothing is left and the empty check fires first.
        assertEquals("Phone number is required", message(" - "))
        assertEquals("Phone number must be 12 digits with country code (e.g., 254712345678)", message("0712345678"))
        // Thirteen digits get their own message rather than the 12-digit one.
        assertEquals("Phone number is too long", message("2547123456789"))
        // Twelve digits with the right country code, but 2542 is neither of the accepted prefixes,
        // 2547 or 2541.
        assertEquals("Must be a valid Kenyan Safaricom (2547) or Airtel (2541) number", message("254212345678"))
        // The plus sign and spaces are removed, leaving twelve digits starting 2547, which pass.
        assertTrue(login("+254 712 345 678") is Resource.Success)
    }

    @Test
    fun verifyOtpUseCaseValidatesAndSavesOnlyOnSuccess() = runBlocking {
        val repository = FakeAuthRepository()
        val verify = VerifyOtpUseCase(repository)
        // An empty phone number fails validation before the OTP is looked at.
        assertTrue((verify("", "123456") as Resource.Error).error is AppError.ValidationError)
        assertEquals("OTP must be exactly 6 digits", (verify("254712345678", "12a456") as Resource.Error).error.message)
        repository.verifyResult = Resource.Error(AppError.AuthenticationError("bad code"))
        // A repository error is passed through and nothing is saved.
        assertTrue(verify("254712345678", "123456") is Resource.Error)
        assertNull(repository.savedUser)
        repository.verifyResult = Resource.Success(AuthToken("token-1"))
        val user = (verify("254712345678", "123456") as Resource.Success).data
        assertEquals("token-1", repository.savedToken!!.accessToken)
        // The returned user is the one saved, and the saved token is the one verify returned.
        assertEquals(user, repository.savedUser)
    }

    @Test
    fun authRepositoryMapsHttpFailuresToDomainErrors() = runBlocking {
        val server = MockWebServer()
        server.start()
        val api = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(AuthApi::class.java)
        val repository = AuthRepositoryImpl(api, TokenStorage(appContext), Gson())
        // Each call queues one response and makes one register request; MockWebServer answers in
        // queue order, so every status here meets exactly its own request.
        fun error(status: Int, body: String?): AppError {
            server.enqueue(MockResponse().setResponseCode(status).apply { if (body != null) setBody(body) })
            return (runBlocking { repository.register("254712345678") } as Resource.Error).error
        }
        val body = """{"statusCode":0,"message":"from server"}"""
        assertTrue(error(401, body).let { it is AppError.AuthenticationError && it.message == "from server" })
        assertTrue(error(403, body) is AppError.AuthenticationError)
        assertTrue(error(422, body).let { it is AppError.ValidationError && it.message == "from server" })
        assertTrue(error(503, body).let { it is AppError.ServerError && it.code == 503 })
        // A body that isn't JSON can't give a message, so a fixed one is used instead.
        assertTrue(error(400, "not json {").let { it is AppError.ValidationError && it.message == "Failed to parse error response" })
        // A 2xx status with no body still counts as a failure, reported as a server error with
        // that code.
        assertTrue(error(204, null).let { it is AppError.ServerError && it.code == 204 })
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        // The server drops the connection, so the call throws instead of returning a status, and
        // that maps to a network error.
        assertTrue((repository.register("254712345678") as Resource.Error).error is AppError.NetworkError)
        server.shutdown()
    }

    @Test
    fun authInterceptorAddsBearerOnlyWhenATokenIsSaved() {
        val server = MockWebServer()
        server.start()
        val storage = TokenStorage(appContext)
        val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(storage)).build()
        fun authorization(): String? {
            server.enqueue(MockResponse())
            // The response is closed so the connection is released before the next call.
            client.newCall(okhttp3.Request.Builder().url(server.url("/")).build()).execute().close()
            return server.takeRequest().getHeader("Authorization")
        }
        // With no saved token the interceptor adds no header at all.
        assertNull(authorization())
        // A token without expiry replaces one about to expire, and its expiry goes with it.
        storage.saveToken(AuthToken("old", System.currentTimeMillis()))
        storage.saveToken(AuthToken("abc"))
        assertEquals("Bearer abc", authorization())
        server.shutdown()
    }
}

/**
 * Tests set verifyResult to choose what verifyOtp returns; register always succeeds, and
 * clearToken leaves the saved user in place.
 */
class FakeAuthRepository : AuthRepository {
    var verifyResult: Resource<AuthToken> = Resource.Success(AuthToken("token"))
    var savedToken: AuthToken? = null
    var savedUser: User? = null
    override suspend fun register(phoneNumber: String): Resource<String> = Resource.Success("sent")
    override suspend fun verifyOtp(phoneNumber: String, otp: String) = verifyResult
    override suspend fun getCachedToken() = savedToken
    override suspend fun getCachedUser() = savedUser
    override suspend fun saveToken(token: AuthToken) { savedToken = token }
    override suspend fun saveUser(user: User) { savedUser = user }
    override suspend fun clearToken() { savedToken = null }
}
