// Stand-in for the banner server that the notes tab asks. It answers GetMainPageInfo with
// action=GetBannerList by the banners listed in banners.txt of its data folder (a line each: the
// image file, a tab, the page file) and serves those images and pages from the same folder.
package stubs.banner

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class BannerServer(private val dataDir: File, port: Int) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The address the app is pointed at, ending in a slash. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): BannerServer {
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/")
        if (name == "GetMainPageInfo") {
            val query = exchange.requestURI.query.orEmpty().split("&")
            send(exchange, 200, "application/json", bannerList("action=GetBannerList" in query).toByteArray())
            return
        }
        val file = File(dataDir, name)
        if (name.isEmpty() || name.contains("..") || !file.isFile) {
            send(exchange, 404, "text/plain", "not found".toByteArray())
            return
        }
        val type = when (file.extension) {
            "png" -> "image/png"
            "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        send(exchange, 200, type, file.readBytes())
    }

    private fun bannerList(asked: Boolean): String {
        if (!asked) return Gson().toJson(mapOf("ret" to "0"))
        val banners = File(dataDir, "banners.txt").readLines().filter { it.isNotBlank() }.map {
            val (pic, page) = it.split("\t")
            mapOf("pic" to url + pic.trim(), "urlStr" to url + page.trim())
        }
        return Gson().toJson(mapOf("ret" to "1", "bannerInfoList" to banners))
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
