// Stand-in for the update server behind UpdateChecker (a server that can't be had here): an HTTP server on
// 127.0.0.1 serving the latest version's JSON and the APK bytes that its starter gives it.
package com.lordavan.labelscanner.standin

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

class UpdateServer(versionCode: Long, versionName: String, releaseNotes: String, mandatory: Boolean, apk: ByteArray) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    val latestUrl get() = "$base/latest.json"

    /** How many times the latest version was served. */
    @Volatile var served = 0
        private set

    init {
        server.createContext("/latest.json") {
            val latest = JSONObject().put("versionCode", versionCode).put("versionName", versionName)
                .put("releaseNotes", releaseNotes).put("mandatory", mandatory).put("apkUrl", "$base/app.apk")
            it.reply(200, latest.toString().toByteArray())
            served++
        }
        server.createContext("/app.apk") { it.reply(200, apk) }
        server.start()
    }

    override fun close() = server.stop(0)
}
