package com.obroto

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

/** The host's part: youtubedl-android runs `stubs/python` (Debian's python3) as its Python. */
fun pointPythonAtStubs(context: Context) {
    context.applicationInfo.nativeLibraryDir = File("stubs/python").absolutePath
}

/** Serves `stubs/videosite` on 127.0.0.1 at a free port; the caller stops it. */
fun serveVideoSite(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { ex ->
        val file = File("stubs/videosite", ex.requestURI.path.trimStart('/'))
        if (file.isFile) {
            ex.responseHeaders.add("Content-Type", "video/mp4")
            ex.sendResponseHeaders(200, file.length())
            ex.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
        } else {
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
    }
    start()
}

fun videoSiteUrl(server: HttpServer, name: String = "clip.mp4") = "http://127.0.0.1:${server.address.port}/$name"
