// Local stand-in for the help desk server of the support chat (online_chat_hde): Socket.IO (Engine.IO 4) and
// the upload endpoint on one plain-HTTP Jetty server on 127.0.0.1, where the app's helpdesk_eddy_domain setting
// (http://127.0.0.1:8091) points. It keeps visitors, their tickets and messages, uploads and ratings in memory;
// a staff member joins each new chat and answers every visitor message by quoting it. It is not the real
// service. Staff console: POST /_stub/reply?visitor=<id> with {text, chatButtons?} sends a staff message,
// POST /_stub/close?visitor=<id> closes the visitor's chat, which makes the app ask for a rating.
package chatserver

import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.JettyWebSocketHandler
import io.socket.socketio.server.SocketIoNamespace
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import org.eclipse.jetty.servlet.ServletContextHandler
import org.eclipse.jetty.servlet.ServletHolder
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.servlet.MultipartConfigElement
import javax.servlet.http.HttpServlet
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class ChatServer(
    port: Int = 8091,
    val staffName: String = "Alex",
    /** false: no staff online; a new chat becomes a ticket that waits for a reply from the console. */
    var staffOnline: Boolean = true,
    val maxUploadBytes: Long = 20L * 1024 * 1024,
    val rateTemplate: String = "stars",
    val rateMax: Int = 5,
) {
    class Upload(val uid: Long, val fileName: String, val tempFileName: String, val type: String, val bytes: ByteArray)
    class Rating(val rate: Int, val comment: String)
    class Ticket {
        val messages = mutableListOf<JSONObject>()
        val comments = mutableListOf<String>()
        var open = true
        var staff: String? = null
        var rating: Rating? = null
        var lastDay: LocalDate? = null
    }
    class Visitor(val id: String) {
        var name = ""
        var email = ""
        var typing = ""
        val tickets = mutableListOf<Ticket>()
        val current get() = tickets.lastOrNull()?.takeIf { it.open }
    }

    val visitors = mutableMapOf<String, Visitor>()
    val uploads = mutableMapOf<Long, Upload>()
    private val uids = AtomicLong(1)
    private val engine = EngineIoServer()
    private val io: SocketIoNamespace = SocketIoServer(engine).namespace("/")
    private val jetty = Server()
    private val connector: ServerConnector
    val port get() = connector.localPort

    init {
        connector = ServerConnector(jetty)
        connector.host = "127.0.0.1"
        connector.port = port
        jetty.addConnector(connector)
        val context = ServletContextHandler(ServletContextHandler.SESSIONS)
        context.addServlet(ServletHolder(servlet { req, res -> engine.handleRequest(req, res) }), "/socket.io/*")
        context.addServlet(ServletHolder(servlet(::upload)).apply {
            registration.setMultipartConfig(MultipartConfigElement("", maxUploadBytes, maxUploadBytes + 4096, 0))
        }, "/ru/omnichannel/upload")
        context.addServlet(ServletHolder(servlet(::download)), "/uploads/*")
        context.addServlet(ServletHolder(servlet(::console)), "/_stub/*")
        NativeWebSocketServletContainerInitializer.configure(context) { _, config ->
            config.addMapping("/socket.io/*") { _, _ -> JettyWebSocketHandler(engine) }
        }
        WebSocketUpgradeFilter.configure(context)
        jetty.handler = context
        io.on("connection") { args -> onConnect(args[0] as SocketIoSocket) }
    }

    fun start() = apply { jetty.start() }
    fun stop() {
        // a stopping server drops its visitors' connections (a slot is null for one that is leaving meanwhile)
        visitors.keys.forEach { id -> runCatching { io.adapter.listClients(id) }.getOrNull()?.forEach { it?.disconnect(true) } }
        jetty.stop()
        engine.shutdown()
    }

    private fun servlet(handle: (HttpServletRequest, HttpServletResponse) -> Unit) = object : HttpServlet() {
        override fun service(req: HttpServletRequest, res: HttpServletResponse) = handle(req, res)
    }

    private fun onConnect(socket: SocketIoSocket) {
        val auth = socket.connectData as? JSONObject
        val visitor = synchronized(this) {
            val id = auth?.optString("visitorId").orEmpty().ifBlank { UUID.randomUUID().toString() }
            visitors.getOrPut(id) { Visitor(id) }.apply {
                auth?.optString("visitorName")?.takeIf { it.isNotBlank() }?.let { name = it }
                auth?.optString("visitorEmail")?.takeIf { it.isNotBlank() }?.let { email = it }
            }
        }
        socket.joinRoom(visitor.id)
        socket.on("start-visitor-chat") { args -> startChat(visitor, args[0] as JSONObject) }
        socket.on("visitor-message") { args -> visitorMessage(visitor, args[0] as JSONObject) }
        socket.on("visitor-is-typing") { args -> visitor.typing = args[0].toString() }
        socket.on("load-ticket") { args -> loadTicket(visitor, (args[0] as Number).toInt()) }
        socket.on("rate-chat") { args -> rate(visitor, args[0] as JSONObject) }
        val chat = synchronized(this) {
            val current = visitor.current
            JSONObject().put("messages", JSONArray(current?.messages.orEmpty()))
                .put("totalTickets", visitor.tickets.size).put("chatOpened", staffOnline)
                .put("staff", current?.staff?.let { JSONObject().put("name", it) })
        }
        val user = JSONObject().put("id", visitor.id).put("name", visitor.name).put("email", visitor.email)
        val rate = JSONObject().put("maxScore", rateMax).put("template", rateTemplate).put("customRate", false)
        socket.send("server-response", reply("widget/init", JSONObject().put("chat", chat).put("user", user).put("rate", rate)))
    }

    private fun reply(action: String, data: Any?) = JSONObject().put("action", action).put("data", data)

    private fun emit(visitor: Visitor, action: String, data: Any?) =
        io.broadcast(visitor.id, "server-response", reply(action, data))

    /** A message as the widget shows it; the first one of a day in its ticket carries the day label. */
    private fun message(ticket: Ticket, visitor: Boolean, text: String, files: JSONArray? = null, name: String? = null) =
        JSONObject().put("visitor", visitor).put("text", text).put("files", files).put("name", name).also {
            val now = LocalDateTime.now()
            it.put("time", now.format(DateTimeFormatter.ofPattern("HH:mm")))
            if (ticket.lastDay != now.toLocalDate()) {
                ticket.lastDay = now.toLocalDate()
                it.put("dates", JSONObject().put("createdAtDate", now.dayOfMonth.toString())
                    .put("createdAtName", now.month.name.lowercase(Locale.ROOT)))
            }
            ticket.messages += it
        }

    private fun startChat(visitor: Visitor, data: JSONObject) {
        val ticket = synchronized(this) {
            visitor.name = data.optString("name").ifBlank { visitor.name }
            visitor.email = data.optString("email").ifBlank { visitor.email }
            visitor.current?.open = false
            Ticket().also { t ->
                visitor.tickets += t
                data.optString("comment").takeIf { it.isNotBlank() }?.let { t.comments += it }
            }
        }
        val first = synchronized(this) { message(ticket, true, data.optString("message")) }
        if (!staffOnline) return emit(visitor, "widget/ticketCreated", JSONObject().put("ticket", visitor.tickets.size))
        emit(visitor, "widget/startChat", first)
        ticket.staff = staffName
        emit(visitor, "widget/setStaff", JSONObject().put("staff", JSONObject().put("name", staffName)))
        staffAnswer(visitor, ticket, first)
    }

    private fun visitorMessage(visitor: Visitor, data: JSONObject) {
        val (ticket, sent) = synchronized(this) {
            val ticket = visitor.current ?: Ticket().also { visitor.tickets += it }
            data.optJSONObject("additionalData")?.optString("comment")?.takeIf { it.isNotBlank() }?.let { ticket.comments += it }
            val files = data.optJSONArray("files")?.let { list ->
                JSONArray((0 until list.length()).mapNotNull { uploads[list.getJSONObject(it).optLong("uid")]?.let(::fileJson) })
            }
            ticket to message(ticket, true, data.optString("text").trim(), files)
        }
        emit(visitor, "widget/newMessage", sent)
        if (staffOnline && ticket.staff != null) staffAnswer(visitor, ticket, sent)
    }

    private fun fileJson(upload: Upload) = JSONObject().put("name", upload.fileName)
        .put("link", "/uploads/${upload.tempFileName}")
        .put("thumb", if (upload.type.startsWith("image/")) "/uploads/${upload.tempFileName}" else JSONObject.NULL)

    /** The staff member's answer quotes what the visitor sent. */
    private fun staffAnswer(visitor: Visitor, ticket: Ticket, sent: JSONObject) {
        val files = sent.optJSONArray("files")
        val what = sent.optString("text").ifBlank {
            (0 until (files?.length() ?: 0)).joinToString { files!!.getJSONObject(it).optString("name") }
        }
        emit(visitor, "widget/newMessage", synchronized(this) { message(ticket, false, "Received: $what", name = ticket.staff) })
    }

    /** [back] counts tickets back from the latest one: 1 is the one before it. */
    private fun loadTicket(visitor: Visitor, back: Int) {
        val ticket = synchronized(this) { visitor.tickets.getOrNull(visitor.tickets.size - 1 - back) } ?: return
        emit(visitor, "widget/prependMessages", JSONObject().put("messages", JSONArray(ticket.messages)))
    }

    private fun rate(visitor: Visitor, data: JSONObject) {
        val rate = data.optInt("rate")
        val ok = synchronized(this) {
            val ticket = visitor.tickets.lastOrNull()?.takeIf { !it.open && it.rating == null && rate in 1..rateMax }
            ticket?.rating = ticket?.let { Rating(rate, data.optString("comment")) }
            ticket != null
        }
        emit(visitor, "widget/rateSuccess", ok)
    }

    /** The staff closes the visitor's open chat; the app then asks for a rating. */
    fun closeChat(visitorId: String) {
        val visitor = synchronized(this) { visitors[visitorId]?.also { it.current?.open = false } } ?: return
        emit(visitor, "widget/closeChat", JSONObject.NULL)
    }

    private fun upload(req: HttpServletRequest, res: HttpServletResponse) {
        val part = runCatching { req.getPart("file") }.getOrElse { return res.sendError(413) }
            ?: return res.sendError(400)
        val name = part.submittedFileName ?: "file"
        val upload = Upload(uids.getAndIncrement(), name, UUID.randomUUID().toString() + "." + name.substringAfterLast('.', "bin"),
            part.contentType ?: "application/octet-stream", part.inputStream.readBytes())
        synchronized(this) { uploads[upload.uid] = upload }
        res.contentType = "application/json"
        res.writer.write(JSONObject().put("fileName", upload.fileName).put("tempFileName", upload.tempFileName).put("uid", upload.uid).toString())
    }

    private fun download(req: HttpServletRequest, res: HttpServletResponse) {
        val upload = synchronized(this) { uploads.values.firstOrNull { "/" + it.tempFileName == req.pathInfo } }
            ?: return res.sendError(404)
        res.contentType = upload.type
        res.outputStream.write(upload.bytes)
    }

    private fun console(req: HttpServletRequest, res: HttpServletResponse) {
        val visitor = synchronized(this) { visitors[req.getParameter("visitor")] } ?: return res.sendError(404)
        val ticket = visitor.current ?: return res.sendError(409)
        when (req.pathInfo) {
            "/reply" -> {
                val body = JSONObject(req.reader.readText())
                val sent = synchronized(this) {
                    ticket.staff = ticket.staff ?: staffName
                    message(ticket, false, body.optString("text"), name = ticket.staff)
                        .put("chatButtons", body.optJSONArray("chatButtons"))
                }
                emit(visitor, "widget/newMessage", sent)
            }
            "/close" -> closeChat(visitor.id)
            else -> return res.sendError(404)
        }
        res.status = 204
    }
}

fun main(args: Array<String>) {
    val server = ChatServer(args.firstOrNull()?.toInt() ?: 8091).start()
    println("[chat] listening on http://127.0.0.1:${server.port}")
}
