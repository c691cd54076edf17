// Stand-in for the alerts server that the app talks to (api/alert-login, api/alert-logout,
// api/alert-data, api/app-version), which cannot be had here: a small working replacement on
// 127.0.0.1. It keeps users, alerts, read marks, push ids, issued tokens and the app version in
// memory, loaded from a JSON data file (sample: stubs/alert-server-data.json).
package alertserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class AlertServer(dataFile: File) {

    class UserData(val id: String, val login: String, val password: String, val name: String)
    class AlertData(val id: String, val title: String, val content: String, val creation_time: String,
                    val update_time: String, val pushed: String?, val read_by: List<String>?)
    class Data(val users: List<UserData>, val alerts: List<AlertData>, val page_size: Int, val app_version: JsonObject)

    private val gson = Gson()
    private val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val tokens = mutableMapOf<String, String>()
    private val readBy = data.alerts.associate { it.id to (it.read_by ?: emptyList()).toMutableSet() }
    private val pushIds = mutableMapOf<String, String>()
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the base URL, ending with a slash. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
    }

    /** The push id last submitted for a user, or null. */
    @Synchronized
    fun pushIdOf(uid: String): String? = pushIds[uid]

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val token = exchange.requestHeaders.getFirst("token").orEmpty()
        val uid = tokens[token]
        val reply: Any = when (exchange.requestURI.path) {
            "/api/alert-login" -> login(form)
            "/api/alert-logout" -> logout(token)
            "/api/alert-data" -> if (uid == null) result(-100, "登入令牌已過期") else alertData(uid, form)
            "/api/app-version" -> data.app_version
            else -> result(0, "no such api")
        }
        val body = gson.toJson(reply).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun login(form: Map<String, String>): Any {
        val user = data.users.find { it.login == form["login"] && it.password == form["password"] }
            ?: return result(0, "賬號或密碼錯誤")
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        form["push_id"]?.takeIf { it.isNotEmpty() }?.let { pushIds[user.id] = it }
        return mapOf("rc" to 1, "msg" to "登入成功", "data" to mapOf("id" to user.id, "user_login" to user.login,
            "user_name" to user.name, "token" to token, "push_id" to pushIds[user.id].orEmpty()))
    }

    private fun logout(token: String): Any =
        if (tokens.remove(token) != null) result(1, "已登出") else result(0, "未登入")

    private fun alertData(uid: String, form: Map<String, String>): Any {
        if (form["uid"] != null && form["uid"] != uid) return result(0, "uid does not match the token")
        return when (form["action"]) {
            "r_alert" -> form["id"]?.let { id ->
                val alert = data.alerts.find { it.id == id }
                alertsResult(listOfNotNull(alert), uid)
            } ?: run {
                val page = form["ap"]?.toIntOrNull() ?: 1
                val sorted = data.alerts.sortedByDescending { it.update_time }
                alertsResult(sorted.drop((page - 1) * data.page_size).take(data.page_size), uid)
            }
            "u_push_id" -> {
                pushIds[uid] = form["push_id"].orEmpty()
                result(1, "ok")
            }
            "u_alert" -> readBy[form["msg_id"]]?.let { it.add(uid); result(1, "ok") } ?: result(0, "no such alert")
            else -> result(0, "no such action")
        }
    }

    /** An alert's uid is the reader's id once they have read it, else "". */
    private fun alertsResult(alerts: List<AlertData>, uid: String) = mapOf(
        "rc" to if (alerts.isEmpty()) 0 else 1, "msg" to "ok", "data" to alerts.map {
            mapOf("id" to it.id, "title" to it.title, "content" to it.content, "strip_content" to
                it.content.replace(Regex("<[^>]*>"), ""), "creation_time" to it.creation_time,
                "update_time" to it.update_time, "pushed" to it.pushed.orEmpty(),
                "uid" to if (readBy[it.id]!!.contains(uid)) uid else "")
        })

    private fun result(rc: Int, msg: String) = mapOf("rc" to rc, "msg" to msg)

    private fun parseForm(body: String): Map<String, String> = body.split("&").filter { it.isNotEmpty() }
        .associate { pair ->
            val parts = pair.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
}
