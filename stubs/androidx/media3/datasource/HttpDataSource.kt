// Stand-in for Media3's HttpDataSource (not served here).
package androidx.media3.datasource

import java.io.IOException

interface HttpDataSource {
    /**
     * Takes only the response code, unlike Media3, whose constructor also needs message, cause,
     * headers, data spec and body.
     */
    class InvalidResponseCodeException(val responseCode: Int) : IOException()
}
