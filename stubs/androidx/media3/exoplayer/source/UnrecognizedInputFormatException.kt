// Stand-in for Media3's UnrecognizedInputFormatException (not served here).
package androidx.media3.exoplayer.source

import java.io.IOException

/**
 * Extends IOException and takes only a message, unlike Media3's, which extends ParserException and
 * also takes the URI.
 */
class UnrecognizedInputFormatException(message: String) : IOException(message)
