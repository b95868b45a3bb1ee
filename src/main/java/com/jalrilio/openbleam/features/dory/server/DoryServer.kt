/*
 * Runs an embedded Netty HTTP server that exposes stored offline form submissions through a small
 * API under api/v1/form-data. start() builds the engine with Gson serialization, API-key
 * authentication and status pages, then registers lifecycle listeners and starts it without
 * blocking. Requests either stream one stored file by id or list form data filtered by submission
 * dates and reduced to the requested fields. The lifecycle listeners keep isStarted and the
 * optional notification in step with the engine, and stop() needs a prior start() because the
 * engine is created there.
 */
package com.jalrilio.openbleam.features.dory.server

import android.content.Context
import com.jalrilio.mdk.adele.Adele
import com.jalrilio.mdk.adele.Logger
import com.jalrilio.openbleam.features.dory.exception.DoryException
import com.jalrilio.openbleam.features.dory.exception.InvalidDateFormatException
import com.jalrilio.openbleam.features.dory.exception.InvalidFieldException
import com.jalrilio.openbleam.features.dory.model.ComponentData
import com.jalrilio.openbleam.features.dory.model.FormData
import com.jalrilio.openbleam.features.dory.utils.NetworkUtils
import com.jalrilio.openbleam.features.dory.utils.NotificationUtils
import com.jalrilio.openbleam.services.common.utils.DateUtils
import com.jalrilio.openbleam.services.offline.service.form.OpenBleamOfflineForm
import io.ktor.application.ApplicationStarted
import io.ktor.application.ApplicationStopped
import io.ktor.application.call
import io.ktor.application.install
import io.ktor.auth.Authentication
import io.ktor.auth.UserIdPrincipal
import io.ktor.auth.authenticate
import io.ktor.features.ContentNegotiation
import io.ktor.features.StatusPages
import io.ktor.gson.gson
import io.ktor.http.HttpStatusCode
import io.ktor.response.respond
import io.ktor.response.respondBytes
import io.ktor.routing.get
import io.ktor.routing.route
import io.ktor.routing.routing
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.stop
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.TimeUnit

object DoryServer {

    private val LOG: Logger = Adele.getLogger(DoryServer.toString())

    /**
     * Assigned only in start(), so calling stop() first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var server : NettyApplicationEngine
    /**
     * Stays null until initNotifier runs; the lifecycle listeners use safe calls, so the server
     * also runs without a notification.
     */
    private var notifier : NotificationUtils? = null
    /**
     * Read only when start() builds the engine, so a change takes effect on the next start().
     */
    var port : Int = 8080
    // Every interface, so the local network reaches the server (a test keeps it on loopback)
    var host : String = "0.0.0.0"
    /**
     * Read inside validate on every request, so changing it applies at once without a restart;
     * null or blank turns the key check off.
     */
    var apiKey : String? = null
    /**
     * Written only by the ApplicationStarted and ApplicationStopped listeners, not directly by
     * start() or stop().
     */
    var isStarted : Boolean = false
    private val offline = OpenBleamOfflineForm()
    /**
     * Evaluated once when the object is initialised, so a later address change is not reflected;
     * it carries no port.
     */
    val hostname : String = "http://${NetworkUtils.getIPAddress(true)}"

    /**
     * Query parameter names read by the list endpoint.
     */
    enum class Parameters(val value: String) {
        START_SUBMISSION_DATE("start_submission_date"),
        END_SUBMISSION_DATE("end_submission_date"),
        FIELDS("fields")
    }

    fun start() {
        // Builds a fresh engine on each call, using port and host as they are at that moment.
        server = embeddedServer (Netty, port, host) {
            install(ContentNegotiation) {
                gson {}
            }
            install(Authentication) {
                api {
                    // Returning null rejects the request; returning a principal lets it reach the
                    // routes.
                    validate { credentials ->
                        // Without a configured API key every request is accepted anonymously
                        if (apiKey.isNullOrBlank()) {
                            UserIdPrincipal("Anonymous")
                        } else {
                            if (credentials.apiKey == apiKey) {
                                // Matching key gives a principal with an empty name; no route
                                // reads the principal.
                                UserIdPrincipal("")
                            } else {
                                null
                            }
                        }
                    }
                }
            }
            install(StatusPages) {
                // DoryException and its subclasses, such as the date and field errors below,
                // become a 400 carrying the exception's errorDescription.
                exception<DoryException> { cause ->
                    call.respond(HttpStatusCode.BadRequest, cause.errorDescription)
                }
                // Anything else becomes a 500 with a newly generated UUID, the message and code
                // 700.
                exception<Throwable> { cause ->
                    call.respond(HttpStatusCode.InternalServerError, DoryException.Message(UUID.randomUUID().toString(), "Unkwnown error occured : ${cause.localizedMessage}.", 700))
                }
            }
            routing {
                // Wraps every route, so both endpoints pass through validate.
                authenticate {
                    route("api/v1") {
                        route("/form-data") {
                            get("/file/{id}") {
                                // A missing id raises code 601, which the status pages turn into a
                                // 400.
                                val id = call.parameters["id"] ?: throw DoryException("Missing file Id", 601)
                                // blockingGet holds the request until the offline store returns,
                                // and the whole asset is then read into memory.
                                val files = offline.getFormDataAsset(id).blockingGet()
                                call.respondBytes(files.readBytes())
                            }
                            get {
                                // Both dates are optional; an absent parameter leaves null, which
                                // is passed on to getFormDatas unchanged.
                                val startDateString = call.request.queryParameters[Parameters.START_SUBMISSION_DATE.value]
                                val startDate = startDateString?.let {
                                    // Any parse failure is rethrown as InvalidDateFormatException
                                    // naming the parameter and the raw value, so the client gets a
                                    // 400 instead of a 500.
                                    try {
                                        DateUtils.convertUtcDateTimeToDate(it)
                                    } catch (exception : Throwable) {
                                        throw InvalidDateFormatException(Parameters.START_SUBMISSION_DATE.value, it)
                                    }
                                }

                                val endDateString = call.request.queryParameters[Parameters.END_SUBMISSION_DATE.value]
                                val endDate = endDateString?.let {
                                    try {
                                        DateUtils.convertUtcDateTimeToDate(it)
                                    } catch (exception : Throwable) {
                                        throw InvalidDateFormatException(Parameters.END_SUBMISSION_DATE.value, it)
                                    }
                                }

                                val fieldString = call.request.queryParameters[Parameters.FIELDS.value]
                                // Comma-separated names, for example "id,data" gives ID and DATA;
                                // any unknown name throws with the list of valid values, and
                                // duplicates are harmless because only contains is checked.
                                val fields = fieldString?.split(",")?.map {
                                    FormData.Field.from(it) ?: throw InvalidFieldException(it, FormData.Field.values().map { it.value })
                                } ?: FormData.Field.values().asList()

                                // The end date is passed first and the start date second.
                                val formDatas = offline.getFormDatas(endDate, startDate)
                                        .flattenAsObservable { it }
                                        .map { formData ->
                                            val id = if (fields.contains(FormData.Field.ID)) formData.id.toString() else null
                                            // Each field not requested stays null; with fields=id
                                            // only id is filled.
                                            val formTemplateId = if (fields.contains(FormData.Field.FORM_TEMPLATE_ID)) formData.formTemplate.id.toString() else null
                                            val data = if (fields.contains(FormData.Field.DATA)) formData.data.map {
                                                // Stored components are copied into the response
                                                // model one by one.
                                                ComponentData(
                                                        name = it.name,
                                                        stringValue = it.stringValue,
                                                        floatValue = it.floatValue?.let { BigDecimal("$it") },
                                                        intValue = it.intValue,
                                                        boolValue = it.boolValue,
                                                        stringArrayValue = it.stringArrayValue?.toTypedArray()
                                                )
                                            }.toTypedArray() else null
                                            val thingId = if (fields.contains(FormData.Field.THING_ID)) formData.thingId else null
                                            val workspaceId = if (fields.contains(FormData.Field.WORKSPACE_ID)) formData.workspaceId else null
                                            val creationDate = if (fields.contains(FormData.Field.CREATION_DATE)) formData.creationDate else null
                                            val createdByUserId = if (fields.contains(FormData.Field.CREATED_BY_USER_ID)) formData.createdByUserId else null
                                            val lastUpdateDate = if (fields.contains(FormData.Field.LAST_UPDATE_DATE)) formData.lastUpdateDate else null
                                            val lastUpdatedByUserId = if (fields.contains(FormData.Field.LAST_UPDATED_BY_USER_ID)) formData.lastUpdatedByUserId else null
                                            FormData(
                                                    id = id,
                                                    formTemplateId = formTemplateId,
                                                    data = data,
                                                    thingId = thingId,
                                                    workspaceId = workspaceId,
                                                    createdByUserId = createdByUserId,
                                                    creationDate = creationDate,
                                                    lastUpdatedByUserId = lastUpdatedByUserId,
                                                    lastUpdateDate = lastUpdateDate
                                            )
                                        }.blockingIterable().toList()
                                // Gson with default settings omits null properties, so unrequested
                                // fields are absent from the JSON.
                                call.respond(formDatas)
                            }
                        }
                    }
                }
            }
        }
        // Registered before server.start, so the started event is not missed.
        server.environment.monitor.subscribe(ApplicationStarted) {
            isStarted = true
            notifier?.showNotification()
        }
        server.environment.monitor.subscribe(ApplicationStopped) {
            isStarted = false
            notifier?.hideNotification()
        }
        // wait = false returns at once instead of blocking the caller's thread.
        server.start(wait = false)
    }

    fun stop() {
        LOG.i()
        // Zero grace period and timeout stop the engine without waiting for requests still in
        // progress; the stopped listener then clears isStarted.
        server.stop(0L, 0L, TimeUnit.MINUTES)
    }

    /**
     * Call before start() so the notification exists when the started event shows it.
     */
    fun initNotifier(context: Context) {
        notifier = NotificationUtils
        // The server object itself is passed to buildNotification.
        notifier?.buildNotification(context, this)
    }
}
