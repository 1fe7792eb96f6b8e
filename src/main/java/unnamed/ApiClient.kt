/*
 * Wraps the app's HTTP endpoints as suspend methods that return ApiResult values, so network or
 * decoding problems come back as results instead of exceptions. Each method gets its URL from
 * appConfiguration's apiUrl, authUrl, verificationUrl or loggingUrl and builds a ClientRequest
 * with the shared timeout. It converts that request with toOkHttpRequest, runs it through
 * networkService, and maps the status code and body text to a variant. Calls to the API and
 * logging hosts attach the token that getSessionToken2 reads from model at that moment, while the
 * auth and verification calls send none. No state is kept between calls, and withRetry takes any
 * such call as a block and repeats it with backoff.
 */
package unnamed

import android.os.Build

import io.healthy.urine.core.AddMeasurementResponse
import io.healthy.urine.core.ClientRequest
import io.healthy.urine.core.CreatePatientResponse
import io.healthy.urine.core.DataDogLogResponse
import io.healthy.urine.core.FlowConfigurationResponse
import io.healthy.urine.core.GetPcpConfirmationStatusResponse
import io.healthy.urine.core.GetPcpQuestionnaireResponse
import io.healthy.urine.core.GetQuestionnairesResponse
import io.healthy.urine.core.GetSessionTokenResponse
import io.healthy.urine.core.InitResponse
import io.healthy.urine.core.NetworkService
import io.healthy.urine.core.NetworkService.ApiResult
import io.healthy.urine.core.NextFlowResponse
import io.healthy.urine.core.PatientIdentityVerificationResponse
import io.healthy.urine.core.PinCodeValidationResponse
import io.healthy.urine.core.RemoteFormValidationResponse
import io.healthy.urine.core.SendVerificationCodeResponse
import io.healthy.urine.core.SetPcpAnswersResponse
import io.healthy.urine.core.SetPcpSkippedResponse
import io.healthy.urine.core.SetQuestionnaireAnswersResponse
import io.healthy.urine.core.UpdateOrderStatusResponse
import io.healthy.urine.model.Model
import io.healthy.urine.model.json

import kotlinx.coroutines.delay
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * One suspend method per endpoint. Each builds a ClientRequest, runs it through networkService and
 * maps the status code to an ApiResult variant. Network failures and undecodable bodies come back
 * as NetworkError and ParseError rather than as exceptions.
 */
class ApiClient(
    public val model: Model,
    public val networkService: NetworkService,
    public val appConfiguration: CacheStore,
) {
    /**
     * The same 15 s limit is passed into every ClientRequest built here, for all endpoints alike.
     */
    public val timeoutMillis: Long = 15_000

    /**
     * Reads the flow configuration from the fixed flow-configuration path. It takes no input, so
     * every call builds the same URL and only the attached token can differ.
     */
    public suspend fun getFlowConfiguration(): ApiResult<FlowConfigurationResponse> {
        val url = appConfiguration.apiUrl("flow-configuration")
        // The token is read fresh on every call, so a token stored in the model later is used by
        // the next request. A null is passed on as is.
        val sessionToken = getSessionToken2()
        // toHttpUrl throws IllegalArgumentException on a malformed URL. Since this runs before the
        // try, that exception reaches the caller instead of becoming NetworkError.
        val request = ClientRequest(
            ClientRequest.Method.GET,
            url.toHttpUrl().newBuilder().build(),
            emptyMap(),
            null,
            sessionToken,
            timeoutMillis,
        )
        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(request, networkService.requestConfig))
            )
        } catch (e: Exception) {
            // Any exception from building or running the call becomes NetworkError and returns at
            // once, so the status mapping below is never reached.
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        // first is the HTTP status code compared below, and second is what bodyString turns into
        // text.
        val statusCode = response.first
        // This read is outside the try below, so a failure here reaches the caller instead of
        // becoming ParseError.
        val responseBody = bodyString(response.second)

        // The try covers every decode in the when, so a decode failure in any branch becomes
        // ParseError carrying the exception.
        return try {
            // Worked cases: 302 decodes like 200, 418 becomes ClientError with its text, and 503
            // becomes UnexpectedStatus.
            when {
                // Any 2xx or 3xx counts as success, and the body must still decode as the expected
                // response type. An empty or mismatched body ends as ParseError, not Success.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<FlowConfigurationResponse>(responseBody)
                )

                // Each listed error code expects a JSON ErrorResponse body. If the server sends
                // anything else, the decode throws and the result is ParseError rather than the
                // code's own variant.
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                // withRetry returns Unauthorized at once, so a rejected token ends the retries on
                // the first try.
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                // Like the other listed 4xx codes, 409 and 412 end withRetry at once, so the same
                // request is sent again only if the caller does it.
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                // 440 is not a standard HTTP status. Here it maps to its own SessionExpired
                // variant, which withRetry returns without retrying.
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                // This range check must stay after the specific 4xx checks, since when takes the
                // first match. Only 4xx codes not listed above reach it, and their raw body is
                // kept undecoded. Everything else, including 1xx and all 5xx, becomes
                // UnexpectedStatus, which withRetry retries.
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            // ParseError keeps only the thrown exception. The status code that led to this decode
            // is not stored with it.
            ApiResult.ParseError(e)
        }
    }
    /**
     * Same GET shape as getFlowConfiguration, with a fixed path and no parameters. Nothing in the
     * request but the session token tells one user's status from another's.
     */
    public suspend fun getPcpConfirmationStatus(): ApiResult<GetPcpConfirmationStatusResponse> {
        val url = appConfiguration.apiUrl("getPcpConfirmationStatus")
        // Nothing here checks for a null token before the call is made.
        val sessionToken = getSessionToken2()
        val request = ClientRequest(
            ClientRequest.Method.GET,
            url.toHttpUrl().newBuilder().build(),
            emptyMap(),
            null,
            sessionToken,
            timeoutMillis,
        )
        // Failures in toOkHttpRequest, newCall and execute all land in this one catch, so
        // NetworkError cannot tell them apart beyond the message text.
        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(request, networkService.requestConfig))
            )
        } catch (e: Exception) {
            // Only errorMessageOf's text survives in NetworkError. The exception object itself is
            // dropped, unlike in ParseError.
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        // bodyString runs for every status, error codes included, because each branch below may
        // need the text.
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<GetPcpConfirmationStatusResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                // ClientError carries the body as plain text, so an unlisted code such as 418 or
                // 429 keeps whatever the server sent, JSON or not.
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    /**
     * Fetches one questionnaire by request.id. The app version in the query is the same literal
     * that sendLog sends, so both places have to change together.
     */
    public suspend fun getQuestions(
        request: GetQuestionnairesRequest,
    ): ApiResult<GetQuestionnairesResponse> {
        // request.id goes into the path text as is, with no percent-encoding here, followed by a
        // fixed query with a literal appVersion.
        val url = appConfiguration.apiUrl(
            """
                    questions/
                    ${request.id}?
                    deviceOsType=android&
                    appVersion=7.2.0
                """.trimIndent()
        )
        val sessionToken = getSessionToken2()
        // The id and query are already in url, so newBuilder().build() only rebuilds the parsed
        // URL and adds nothing.
        val contentRequest = ClientRequest(
            ClientRequest.Method.GET,
            url.toHttpUrl().newBuilder().build(),
            emptyMap(),
            null,
            sessionToken,
            timeoutMillis,
        )
        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(contentRequest, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                // Success holds the decoded GetQuestionnairesResponse. Whether unknown keys in it
                // fail the decode depends on how the shared json instance is configured.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<GetQuestionnairesResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    /**
     * Reads model state on each call and keeps no copy, so callers get whatever token is current,
     * or null.
     */
    public fun getSessionToken2(): String? {
        return model.state
            .clientState.sessionToken
    }
    /**
     * Posts one blood pressure reading. data.systole, data.diastole and data.pulse go in as given,
     * with no range check here.
     */
    public suspend fun addMeasurement(
        data: AddMeasurementRequest,
    ): ApiResult<AddMeasurementResponse> {
        val url = appConfiguration.apiUrl("addMeasurement")
        // type is fixed, so this method always records a blood pressure reading with all three
        // values nested under "values".
        val jsonBody = mapOf(
            "type" to "blood_pressure",
            "values" to mapOf(
                "systole" to data.systole,
                "diastole" to data.diastole,
                "pulse" to data.pulse
            )
        )
        val sessionToken = getSessionToken2()
        // This and the other POSTs pass url.toHttpUrl() straight in, without the newBuilder round
        // trip the GETs use, which makes no difference to the URL.
        val request = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            jsonBody,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(request, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                // A 2xx whose body does not decode ends as ParseError, and withRetry retries
                // ParseError. So a wrapped call can send the same reading again after the server
                // has already answered with success.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<AddMeasurementResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun sendLog(
        request: DataDogLogRequest,
    ): ApiResult<DataDogLogResponse> {
        // Goes to the logging host instead of the API host, but still carries the session token
        // when there is one.
        val url = appConfiguration.loggingUrl("datalog")
        // The body mixes caller fields with device facts read from android.os.Build at call time,
        // and the whole map passes through withoutNullValues before it is sent.
        val jsonBody = withoutNullValues(
            mutableMapOf(
                "level" to request.level,
                "message" to request.message,
                "metadata" to (request.metadata as? Map<String, Any?>)?.let {
                    // This block runs only when request.metadata is a Map. For any other value the
                    // as? cast gives null, the let is skipped, and metadata goes in as null.
                    // globalId is read from model state on each call, like the token.
                    val id: String? = model.state.clientState.globalId
                    // Adding the pair replaces any globalId the caller put in metadata, and the
                    // key is added even when globalId is null.
                    it + ("globalId" to id)
                },
                "appVersion" to "7.2.0",
                "appName" to appContext().getString(2131886301),
                "category" to request.category,
                "deviceModel" to "${Build.MANUFACTURER} ${Build.MODEL}",
                "os" to "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
            )
        )

        // Log shipping attaches the session token too, so a log sent while no token is stored goes
        // out with a null one.
        val sessionToken = getSessionToken2()
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            jsonBody,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                // DataDogLogResponse must decode from the 2xx body, so a log the server accepted
                // but answered with another body still counts as ParseError.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<DataDogLogResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun createPatient(
        request: CreatePatientRequest,
    ): ApiResult<CreatePatientResponse> {
        // Goes to the auth host rather than the API host used by most calls here.
        val url = appConfiguration.authUrl("create-patient")
        // This body is not passed through withoutNullValues, unlike the bodies of sendLog and
        // answerRemoteValidation.
        val jsonBody = mapOf(
            "sessionNonce" to request.sessionNonce,
            "phoneNumber" to request.phoneNumber
        )
        // Sent with a null session token, like the other authUrl and verificationUrl calls.
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            jsonBody,
            null,
            null,
            timeoutMillis,
        )
        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<CreatePatientResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                // Conflict is decoded from the error body and returned as it is. This method gives
                // the code no meaning of its own.
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    /**
     * Returns ApiResult<Unit>, so a success carries no data and only the variant tells whether the
     * upload was accepted.
     */
    public suspend fun uploadLog(
        request: UploadLogRequest,
    ): ApiResult<Unit> {
        // date and fileName are concatenated into the query without encoding. A value containing &
        // or # changes how the query splits, and a malformed result makes toHttpUrl throw before
        // any request is sent.
        val url = appConfiguration.loggingUrl(
            "upload-log/?product=behealthy&date=" + request.date +
                "&fileName=" + request.fileName
        )

        // Unlike the auth calls, this logging call attaches the session token.
        val sessionToken = getSessionToken2()
        // The map is empty and request.content goes in the separate body argument. This is the one
        // call here that hands over raw content instead of a JSON map.
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            emptyMap(),
            request.content,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        // The body is read even for a 2xx, because Unit is decoded from it below.
        val responseBody = bodyString(response.second)

        return try {
            when {
                // Even a 2xx must decode as Unit, which kotlinx.serialization reads as an empty
                // JSON object "{}". An empty or other body gives ParseError.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<Unit>(responseBody)
                )
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                // An unlisted 4xx, such as 413 for a body that is too large, ends as ClientError
                // with the server's text, and withRetry does not retry it.
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun getPcpQuestionnaire(
        request: GetPcpQuestionnaireRequest,
    ): ApiResult<GetPcpQuestionnaireResponse> {
        // request.id becomes the last path segment, and no query is added.
        val url = appConfiguration.apiUrl(
            """
                    pcp-questionnaire/
                    ${request.id}
                """.trimIndent()
        )

        val sessionToken = getSessionToken2()
        // GET with no body, so the path id and the session token are all the server receives.
        val requestHolder = ClientRequest(
            ClientRequest.Method.GET,
            url.toHttpUrl().newBuilder().build(),
            emptyMap(),
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<GetPcpQuestionnaireResponse>(responseBody)
                )
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                // A 404 comes back as NotFound only when its body decodes as ErrorResponse. A
                // plain-text 404 page gives ParseError instead.
                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun requestSessionToken(
        request: GetSessionTokenRequest,
    ): ApiResult<GetSessionTokenResponse> {
        // Goes to the auth host, the same host as createPatient.
        val url = appConfiguration.authUrl("session-token")

        // These keys are snake_case, unlike the camelCase bodies elsewhere, and they go into the
        // query string, not a body.
        val parameters: Map<String, Any?> = mapOf(
            "session_nonce" to request.sessionNonce,
            "phone_number" to request.phoneNumber
        )

        // This is a GET with a null session token, and its parameters travel only in the URL.
        val requestHolder = ClientRequest(
            ClientRequest.Method.GET,
            url.toHttpUrl().newBuilder().apply {
                // Only String values become query parameters. A null sessionNonce or phoneNumber
                // fails the is check and is skipped, so the request goes out without that key.
                // addQueryParameter percent-encodes each value, unlike the ids placed into paths
                // elsewhere in this class.
                parameters.forEach { param ->
                    if (param.value is String) {
                        addQueryParameter(
                            param.key,
                            param.value.toString()
                        )
                    }
                }
            }.build(),
            emptyMap(),
            null,
            null,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                // The response is only returned. Nothing here stores the new token in model, so
                // getSessionToken2 keeps returning the old value until something else updates
                // model.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<GetSessionTokenResponse>(responseBody)
                )
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun initTransaction(
        request: InitRequest,
    ): ApiResult<InitResponse> {
        val url = appConfiguration.apiUrl("init")

        // Copies params so request.params is never changed. The fields put below are written after
        // the copy and overwrite any same-named key from params.
        val bodyMap = request.params.toMutableMap().apply {
            // An empty partner is left out entirely rather than sent as "".
            if (request.partner.isNotEmpty()) {
                // Because these puts come after the copy, a partner key inside request.params is
                // replaced only when request.partner is non-empty. With an empty partner, the
                // params value survives.
                put("partner", request.partner)
            }

            // Null optional fields are omitted, not sent as null.
            request.orderId?.let { put("orderId", it) }
            // In the same way, a null orderId, status or externalPartnerId leaves any same-named
            // key from params in place rather than removing it.
            request.status?.let { put("status", it) }
            request.externalPartnerId?.let { put("externalPartnerId", it) }
            // expiration is put in unconverted, in whatever type the request holds it.
            request.expiration?.let { expiration ->
                put("expiration", expiration)
            }
        }

        val sessionToken = getSessionToken2()
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            bodyMap,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<InitResponse>(responseBody)
                )
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun verifyPatientIdentity(
        request: PatientIdentityVerificationRequest,
    ): ApiResult<PatientIdentityVerificationResponse> {
        val url = appConfiguration.apiUrl("patient-identity-verification")

        // Only the date of birth goes in the body. The session token is attached as for the other
        // apiUrl calls.
        val requestBody = mapOf(
            "dateOfBirth" to request.dateOfBirth
        )

        val sessionToken = getSessionToken2()
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            requestBody,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<PatientIdentityVerificationResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                // A 403 becomes Forbidden and withRetry stops on it, so a refusal is not resent
                // automatically.
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun validatePinCode(
        request: PinCodeValidationRequest,
    ): ApiResult<PinCodeValidationResponse> {
        // Sends the phone number and the typed code to the verification host. No format check on
        // either value happens here.
        val url = appConfiguration.verificationUrl("validate-verification-code")

        val jsonBody = mapOf(
            "phoneNumber" to request.phoneNumber,
            "code" to request.code
        )

        // Uses the verification host and a null session token, as sendVerificationCode does. The
        // phone number and code are the whole body.
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            jsonBody,
            null,
            null,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<PinCodeValidationResponse>(responseBody)
                )
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                // An unlisted 4xx, such as 429 for too many requests, is ClientError and also ends
                // withRetry at once.
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun answerRemoteValidation(
        request: RemoteFormValidationRequest,
    ): ApiResult<RemoteFormValidationResponse> {
        val url = appConfiguration.apiUrl("answerRemoteValidation")

        // questionnaireId and questionnaireVersion name the form. answer and params are passed
        // through in whatever structure the caller built.
        val jsonBody = mapOf(
            "questionnaireId" to request.questionnaireId,
            "questionnaireVersion" to request.questionnaireVersion,
            "answer" to request.answer,
            "params" to request.params
        )

        // Both optional parts, answer and params, pass through withoutNullValues together with the
        // ids before sending.
        val cleanedJsonBody = withoutNullValues(jsonBody)

        val sessionToken = getSessionToken2()
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            cleanedJsonBody,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<RemoteFormValidationResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun sendVerificationCode(
        request: SendVerificationCodeRequest,
    ): ApiResult<SendVerificationCodeResponse> {
        // Asks the verification host to send a code to the phone number. validatePinCode later
        // checks that code on the same host.
        val url = appConfiguration.verificationUrl("send-verification-code")

        val jsonBody = mapOf(
            "phoneNumber" to request.phoneNumber
        )

        // No session token is attached. The phone number is the only field sent.
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            jsonBody,
            null,
            null,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            // Timeouts land here too, and a timeout does not show whether the server already
            // acted. Since withRetry retries NetworkError, a wrapped call can reach the server
            // more than once.
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<SendVerificationCodeResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    /**
     * Sends the pcp answers for request.id. Only questionnaireVersion, questionnaireId and answers
     * are read from request.answers.
     */
    public suspend fun setPcpAnswers(
        request: SetPcpAnswersRequest,
    ): ApiResult<SetPcpAnswersResponse> {
        // request.id becomes the path segment after pcp-answers.
        val url = appConfiguration.apiUrl(
            """
                    pcp-answers/
                    ${request.id}
                """.trimIndent()
        )

        // The answers are nested under "pcp". The questionnaire id travels in the body, while
        // request.id travels in the path.
        val requestBody = mapOf(
            "pcp" to mapOf(
                "questionnaireVersion" to request.answers.questionnaireVersion,
                "questionnaireId" to request.answers.questionnaireId,
                "answers" to request.answers.answers
            )
        )

        val sessionToken = getSessionToken2()
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            requestBody,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<SetPcpAnswersResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun setPcpSkipped(
        request: SetPcpSkippedRequest,
    ): ApiResult<SetPcpSkippedResponse> {
        // request.id becomes the path segment after skippedPcp.
        val url = appConfiguration.apiUrl(
            """
                    skippedPcp/
                    ${request.id}
                """.trimIndent()
        )

        val sessionToken = getSessionToken2()
        // POST with an empty body map, so the path id is the only data sent.
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            emptyMap(),
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                // Any 2xx body must still decode as SetPcpSkippedResponse, even though the request
                // carries no data of its own.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<SetPcpSkippedResponse>(responseBody)
                )

                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )

                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun setQuestionnaireAnswers(
        request: SetQuestionnaireAnswersRequest,
    ): ApiResult<SetQuestionnaireAnswersResponse> {
        // request.id becomes the path segment after setQuestionnaireAnswers.
        val url = appConfiguration.apiUrl(
            """
                    setQuestionnaireAnswers/
                    ${request.id}
                """.trimIndent()
        )

        // Both sections are always sent together, and this method cannot omit either one.
        val body = mapOf(
            "symptoms" to mapOf(
                "questionnaireVersion" to request.symptoms.questionnaireVersion,
                "questionnaireId" to request.symptoms.questionnaireId,
                "answers" to request.symptoms.answers
            ),
            "eligibility" to mapOf(
                "questionnaireVersion" to request.eligibility.questionnaireVersion,
                "questionnaireId" to request.eligibility.questionnaireId,
                "answers" to request.eligibility.answers
            )
        )

        val sessionToken = getSessionToken2()
        val requestHolder = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            body,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestHolder, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                // One success covers both sections and there is no partial result, so after any
                // other variant this call has not confirmed that either section was saved.
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<SetQuestionnaireAnswersResponse>(responseBody)
                )
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    public suspend fun updateOrderStatus(
        request: UpdateOrderStatusRequest,
    ): ApiResult<UpdateOrderStatusResponse> {
        // orderId is interpolated into the path without encoding, and status is the only body
        // field.
        val url = appConfiguration.apiUrl(
            "updateOrderStatus/${request.orderId}"
        )

        val payload = mapOf("status" to request.status)

        val sessionToken = getSessionToken2()
        val requestData = ClientRequest(
            ClientRequest.Method.POST,
            url.toHttpUrl(),
            payload,
            null,
            sessionToken,
            timeoutMillis,
        )

        val response = try {
            networkService.execute(
                networkService.client.newCall(toOkHttpRequest(requestData, networkService.requestConfig))
            )
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }

        val statusCode = response.first
        val responseBody = bodyString(response.second)

        return try {
            when {
                statusCode in 200..399 -> ApiResult.Success(
                    json.decodeFromString<UpdateOrderStatusResponse>(responseBody)
                )
                statusCode == 400 -> ApiResult.BadRequest(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 401 -> ApiResult.Unauthorized(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 403 -> ApiResult.Forbidden(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 404 -> ApiResult.NotFound(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 409 -> ApiResult.Conflict(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 412 -> ApiResult.PreconditionFailed(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode == 440 -> ApiResult.SessionExpired(
                    json.decodeFromString<NetworkService.ErrorResponse>(responseBody)
                )
                statusCode in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }
    /** The order's next flow: the chat sections it runs. Client errors keep their raw body, as in the calls above. */
    public suspend fun getNextFlow(orderId: String): ApiResult<NextFlowResponse> {
        // The URL goes straight from apiUrl to toHttpUrl with orderId placed unencoded in the
        // path. A malformed result throws before the try, as in getFlowConfiguration.
        val request = ClientRequest(
            ClientRequest.Method.GET,
            appConfiguration.apiUrl("next-flow/$orderId").toHttpUrl(),
            emptyMap(),
            null,
            getSessionToken2(),
            timeoutMillis,
        )
        val response = try {
            networkService.execute(networkService.client.newCall(toOkHttpRequest(request, networkService.requestConfig)))
        } catch (e: Exception) {
            return ApiResult.NetworkError(NetworkService.ErrorResponse(errorMessageOf(e)))
        }
        // The status is read from response.first inline in the when below instead of through a
        // local.
        val responseBody = bodyString(response.second)
        return try {
            // Unlike the calls above, 401, 403, 404 and 440 get no variants of their own here, so
            // an expired session shows up as ClientError rather than SessionExpired. withRetry
            // still returns ClientError at once.
            when (response.first) {
                in 200..399 -> ApiResult.Success(json.decodeFromString<NextFlowResponse>(responseBody))
                in 400..499 -> ApiResult.ClientError(responseBody)
                else -> ApiResult.UnexpectedStatus
            }
        } catch (e: Exception) {
            ApiResult.ParseError(e)
        }
    }

    // Retries the block with exponential backoff; success and client errors are returned at once.
    public suspend fun <T> withRetry(
        attempts: Int = 6,
        initialDelayMillis: Long = 2_000,
        maxDelayMillis: Long = 8_000,
        factor: Double = 2.0,
        startDelayMillis: Long? = null,
        onRetry: ((attemptFailedCount: Int) -> Unit)? = null,
        block: suspend () -> T,
    ): T {
        // This wait comes once, before the first try. It is not counted against attempts and does
        // not change the backoff sequence.
        if (startDelayMillis != null) {
            // Example: a startDelayMillis of 500 with the defaults gives waits of 500, 2000, 4000,
            // 8000, 8000 and 8000 ms around the six tries, 30.5 s in all.
            delay(startDelayMillis)
        }
        // Backoff always starts from initialDelayMillis, whether or not startDelayMillis was
        // given.
        var currentDelay = initialDelayMillis
        // Runs attempts - 1 guarded tries. The last try happens after the loop, and its result is
        // returned whatever it is. With attempts of 1, 0 or less, the loop body never runs, so
        // block is still called exactly once.
        repeat(attempts - 1) { attempt ->
            val result = block()
            // Only ApiResult subtypes are inspected. NetworkError, ParseError and UnexpectedStatus
            // (every 5xx included) fall through to a retry, and so does any T that is not an
            // ApiResult. An exception thrown by block is not caught here and ends the retries at
            // once.
            when (result) {
                is ApiResult.Success<*> -> return result
                is ApiResult.BadRequest,
                is ApiResult.Unauthorized,
                is ApiResult.Forbidden,
                is ApiResult.NotFound,
                is ApiResult.Conflict,
                is ApiResult.PreconditionFailed,
                is ApiResult.SessionExpired,
                is ApiResult.ClientError -> return result
                else -> {}
            }
            // attemptFailedCount starts at 1. With the default six attempts, onRetry sees 1 to 5
            // and is never called for the final try.
            onRetry?.invoke(attempt + 1)
            // The pause follows each guarded failed try, never the last one.
            delay(currentDelay)
            // With the defaults the waits are 2000, 4000, 8000, 8000 and 8000 ms, so 30 s of delay
            // in total before the sixth and final try. The Double product is turned back into a
            // Long and then capped, so a large factor cannot push a wait past maxDelayMillis.
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelayMillis)
        }
        // The last try's result is returned unchecked, so after the guarded failures the caller
        // gets the final NetworkError, ParseError or UnexpectedStatus and must handle it. With
        // attempts of 3 the run is: try, wait 2000, try, wait 4000, try.
        return block()
    }

    companion object
}
