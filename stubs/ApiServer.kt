/*
 * Stand-in for the app's JSON API, which can't be had on these machines. A small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) that serves the calls the app makes, from the
 * accounts, students and rosters of stubs/api-data.json. Sign-in goes no further than a password
 * check and a signed token. Used by the tests and by the README's start command.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

class ApiServer(dataFile: String = "stubs/api-data.json") {

    /** Lifetime in seconds of the tokens issued from now on; below zero they come out expired. */
    var tokenLifetime: Long = 3600

    private val data = JSONObject(File(dataFile).readText())
    private val accounts: JSONArray = data.getJSONArray("accounts")
    private val students: JSONArray = data.getJSONArray("students")
    private val rosters: JSONArray = data.getJSONArray("rosters")
    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        server.createContext("/api/v1/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/v1/")
        val method = exchange.requestMethod
        val (status, body) = when {
            method == "POST" && path == "auth/login" -> login(readJson(exchange))
            !authorized(exchange) -> 401 to message("Not signed in, or the session has expired")
            method == "GET" && path == "students" -> 200 to students
            method == "POST" && path == "students" -> addStudent(readJson(exchange))
            method == "GET" && path == "rosters" -> 200 to rosters
            method == "GET" && path.startsWith("rosters/day/") -> 200 to rostersOn(path.removePrefix("rosters/day/"))
            else -> 404 to message("Not found")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun readJson(exchange: HttpExchange) = JSONObject(String(exchange.requestBody.readBytes()))

    private fun message(text: String) = JSONObject().put("message", text)

    private fun login(request: JSONObject): Pair<Int, Any> {
        val email = request.optString("email")
        for (i in 0 until accounts.length()) {
            val account = accounts.getJSONObject(i)
            if (account.getString("email") == email && account.getString("password") == request.optString("password")) {
                val now = System.currentTimeMillis() / 1000
                val header = encode(JSONObject().put("alg", "HS256").put("typ", "JWT").toString().toByteArray())
                val claims = encode(JSONObject().put("sub", email).put("iat", now).put("exp", now + tokenLifetime).toString().toByteArray())
                return 200 to JSONObject().put("token", "$header.$claims.${sign("$header.$claims")}")
            }
        }
        return 401 to message("Wrong email or password")
    }

    /** A token this server signed whose "exp" is still ahead. */
    private fun authorized(exchange: HttpExchange): Boolean {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return false
        val parts = token.split(".")
        if (parts.size != 3 || sign(parts[0] + "." + parts[1]) != parts[2]) return false
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(parts[1])))
        return claims.getLong("exp") > System.currentTimeMillis() / 1000
    }

    private fun addStudent(request: JSONObject): Pair<Int, Any> {
        val student = JSONObject()
        for (field in listOf("firstName", "lastName", "email", "dateOfBirth", "studentNumber")) {
            val value = request.optString(field)
            if (value.isBlank()) return 400 to message("$field is required")
            student.put(field, value)
        }
        try {
            LocalDate.parse(student.getString("dateOfBirth"))
        } catch (e: DateTimeParseException) {
            return 400 to message("dateOfBirth must be a date as yyyy-MM-dd")
        }
        var id = 0L
        for (i in 0 until students.length()) id = maxOf(id, students.getJSONObject(i).getLong("id"))
        student.put("id", id + 1)
        students.put(student)
        return 200 to student
    }

    private fun rostersOn(day: String): JSONArray {
        val found = JSONArray()
        for (i in 0 until rosters.length()) {
            val roster = rosters.getJSONObject(i)
            if (roster.getString("startTime").startsWith("$day ")) found.put(roster)
        }
        return found
    }

    private fun sign(content: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return encode(mac.doFinal(content.toByteArray()))
    }

    private fun encode(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
