/*
 * Derives the value RestUtils sends as Application-Secret: a SHA-256 hex digest of the application
 * id joined to the current GMT date. The value therefore changes daily at midnight GMT.
 */
package com.quatatec.core.api.library.utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

class TurningApiUtils
{
    private static final String SECRET_DATE_FORMAT = "MM-dd-yyyy";
    private static final String SECRET_TIME_ZONE = "GMT";
    
    /**
     * Hash the application id with the current *MM-dd-yyyy* date in GMT (SHA-256, hex encoded).
     */
    static String getApplicationSecret(final String applicationId)
    {
        // A new SimpleDateFormat is created on each call because instances of it are not
        // thread-safe.
        final DateFormat dateFormat = new SimpleDateFormat(SECRET_DATE_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone(SECRET_TIME_ZONE));
        final String dateString = dateFormat.format(new Date());
        
        // The id comes first, then the date in MM-dd-yyyy form. The 32-byte digest becomes 64
        // lowercase hex characters.
        return new String(Hex.encodeHex(DigestUtils.sha256(applicationId + dateString)));
    }
}
