// Stand-in for the Google Maps web services, which this machine can't reach: place autocomplete,
// place details, Street View metadata and the Street View image, served on 127.0.0.1 from the
// places in stubs/places.tsv. Point NetworkUtil.mapsBaseUrl at baseUrl to use it.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import javax.imageio.ImageIO
import kotlin.math.abs

class MapsWebStub(placesFile: File = File("stubs/places.tsv")) {

    private class Place(val name: String, val id: String, val lat: Double, val lng: Double, val pano: String)

    private val places = placesFile.readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map {
        val field = it.split('\t')
        Place(field[0], field[1], field[2].toDouble(), field[3].toDouble(), field.getOrElse(4) { "" })
    }

    /** Every request received, as path and query. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        // These three JSON endpoints answer without any key in this stub, unlike the Google web
        // services, which deny a request that has no key.
        server.createContext("/maps/api/place/autocomplete/json") { json(it, autocomplete(query(it)["input"].orEmpty())) }
        server.createContext("/maps/api/place/details/json") { json(it, details(query(it)["place_id"].orEmpty())) }
        server.createContext("/maps/api/streetview/metadata") { json(it, metadata(query(it)["location"].orEmpty())) }
        server.createContext("/maps/api/streetview") { exchange ->
            val query = query(exchange)
            // Like the service, an image is refused without a key.
            if (query["key"].isNullOrEmpty()) exchange.sendResponseHeaders(403, -1).also { exchange.close() }
            else image(exchange, query["size"] ?: "640x640")
        }
        server.start()
    }

    /** Stops taking requests; a reply already under way still finishes. */
    fun stop() = server.stop(1)

    private fun query(exchange: HttpExchange): Map<String, String> {
        requests.add(exchange.requestURI.toString())
        return exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
    }

    private fun autocomplete(input: String): JsonObject {
        val predictions = JsonArray()
        places.filter { it.name.contains(input, ignoreCase = true) }.forEach {
            predictions.add(JsonObject().apply {
                addProperty("description", it.name)
                addProperty("place_id", it.id)
            })
        }
        return status(if (predictions.size() > 0) "OK" else "ZERO_RESULTS").apply { add("predictions", predictions) }
    }

    private fun details(placeId: String): JsonObject {
        val place = places.firstOrNull { it.id == placeId } ?: return status("NOT_FOUND")
        val location = JsonObject().apply {
            addProperty("lat", place.lat)
            addProperty("lng", place.lng)
        }
        return status("OK").apply {
            add("result", JsonObject().apply {
                addProperty("name", place.name)
                addProperty("place_id", place.id)
                add("geometry", JsonObject().apply { add("location", location) })
            })
        }
    }

    // A pano within about 100 m of the location answers.
    private fun metadata(location: String): JsonObject {
        val (lat, lng) = location.split(',').map { it.trim().toDouble() }
        val place = places.firstOrNull { it.pano.isNotEmpty() && abs(it.lat - lat) < 0.001 && abs(it.lng - lng) < 0.001 }
            ?: return status("ZERO_RESULTS")
        return status("OK").apply {
            addProperty("pano_id", place.pano)
            // Every pano gets the same fixed date here, whereas the real metadata service reports
            // when that pano was captured.
            addProperty("date", "2024-05")
        }
    }

    private fun status(status: String) = JsonObject().apply { addProperty("status", status) }

    private fun json(exchange: HttpExchange, body: JsonObject) =
        send(exchange, "application/json", body.toString().toByteArray())

    private fun image(exchange: HttpExchange, size: String) {
        val (width, height) = size.split('x').map { it.toInt() }
        val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply {
            color = Color(0x4C, 0xAF, 0x50)
            // The picture is one flat colour of the requested size, whatever location or pano is
            // asked for, unlike the real service, which returns the Street View photo.
            fillRect(0, 0, width, height)
            dispose()
        }
        val png = ByteArrayOutputStream()
        ImageIO.write(picture, "png", png)
        send(exchange, "image/png", png.toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
