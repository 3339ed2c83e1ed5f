/*
 * Stand-in for the vendor's web service, a server that can't be had here: Login and
 * UploadOfflineLogs under /MBService over HTTPS on 127.0.0.1:1985, on the JDK's own server. The
 * app keeps its URLs; stubs/hosts and the trust store that the build makes point them here.
 * Users come from stubs/users.properties; uploads are appended to target/stubs/uploads.txt.
 * Not part of the app.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Properties
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONObject

object WebService {
    val uploads = File("target/stubs/uploads.txt")
    private val users = Properties().apply { File("stubs/users.properties").reader().use { load(it) } }
    private val tokens = HashSet<String>()

    /** Starts the server once in this JVM; a server already on the port is taken as this one. */
    fun start() {
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream("target/stubs/server.p12").use { keys.load(it, PASSWORD) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keys, PASSWORD)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        val server = try {
            HttpsServer.create(InetSocketAddress("127.0.0.1", 1985), 0)
        } catch (e: BindException) {
            return
        }
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/MBService/Login") { answer(it, login(JSONObject(body(it)))) }
        server.createContext("/MBService/UploadOfflineLogs") { answer(it, upload(it)) }
        server.start()
    }

    private fun login(request: JSONObject): Pair<Int, String> {
        val password = users.getProperty(request.optString("username"))
        if (password == null || password != request.optString("password")) return 401 to ""
        val token = UUID.randomUUID().toString()
        synchronized(tokens) { tokens.add(token) }
        return 200 to JSONObject().put("token", token).toString()
    }

    private fun upload(exchange: HttpExchange): Pair<Int, String> {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Token:")
        if (token == null || synchronized(tokens) { token !in tokens }) return 403 to ""
        val request = JSONObject(body(exchange))
        synchronized(this) {
            uploads.parentFile.mkdirs()
            uploads.appendText("${request.getString("Type")}\t${request.getString("Data")}\n")
        }
        return 200 to JSONObject().put("RequestStatus", "Success").toString()
    }

    private fun body(exchange: HttpExchange) = exchange.requestBody.reader().readText()

    private fun answer(exchange: HttpExchange, reply: Pair<Int, String>) {
        val bytes = reply.second.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.first, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private val PASSWORD = "changeit".toCharArray()
}
