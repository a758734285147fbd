package http

import android.content.Context
import android.util.Pair
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * Plain blocking HTTP calls: raw POSTs, and protobuf-nano requests to the app's servers.
 */
object HttpClient {
    /**
     * Content type sent with every request body; the server's answer is parsed as the same format.
     */
    private const val PROTOBUF = "application/x-protobuf"

    /**
     * POSTs the body and returns the status code with the response body (null when there is none).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun post(url: String, headers: Map<String, String>, contentType: String, body: ByteArray, sslSocketFactory: SSLSocketFactory?): Pair<Int, ByteArray?> {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // A custom socket factory applies only to HTTPS connections; a plain HTTP URL ignores
            // it.
            if (sslSocketFactory != null && connection is HttpsURLConnection) {
                connection.sslSocketFactory = sslSocketFactory
            }
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", contentType)
            for ((name, value) in headers) {
                connection.setRequestProperty(name, value)
            }
            // The request then carries a Content-Length of body.size, and exactly that many bytes
            // must be written.
            connection.setFixedLengthStreamingMode(body.size)
            connection.outputStream.use { it.write(body) }
            // Reading the status completes the request. A status of 400 and up keeps its body on
            // the error stream, which can be null.
            val status = connection.responseCode
            val input = (if (status < 400) connection.inputStream else connection.errorStream)
                ?: return Pair(status, null)
            input.use { stream ->
                val response = ByteArrayOutputStream()
                stream.copyTo(response)
                return Pair(status, response.toByteArray())
            }
        } finally {
            // Runs on every path, including a failed write or read.
            connection.disconnect()
        }
    }

    /**
     * POSTs the message to one of the app's servers and parses the answer into [clazz]. A failed
     * connection throws an IOException whose cause is the connection's; an error status or an
     * answer that does not parse gives an unsuccessful result.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <T : MessageNano> request(context: Context, url: String, requestBody: MessageNano, clazz: Class<T>): HttpResult<T> {
        val answer = try {
            // Every request carries the package name in the "pkgName" header and uses the default
            // socket factory.
            post(url, mapOf("pkgName" to context.packageName), PROTOBUF, MessageNano.toByteArray(requestBody), null)
        } catch (e: IOException) {
            throw IOException("Request to $url failed", e)
        }
        val status = answer.first
        // Only 200 counts: another 2xx status also gives an unsuccessful result.
        if (status != HttpURLConnection.HTTP_OK) {
            return HttpResult(null, "HTTP $status")
        }
        return try {
            // [clazz] needs a public no-argument constructor. A 200 with no body parses as an
            // empty message, with every field at its default.
            HttpResult(MessageNano.mergeFrom(clazz.getDeclaredConstructor().newInstance(), answer.second ?: ByteArray(0)), null)
        } catch (e: InvalidProtocolBufferNanoException) {
            HttpResult(null, e.message ?: "Malformed answer")
        }
    }

    /** The answer of [request]: the parsed message, or the error. */
    class HttpResult<T>(val payload: T?, val error: String?) {
        /**
         * data and body are other names for payload, and isSuccess for isSuccessful.
         */
        val isSuccessful: Boolean get() = error == null
        val data: T? get() = payload
        val body: T? get() = payload
        fun isSuccess() = isSuccessful
    }
}
