// Stand-in for org.apache.http.impl.cookie.DateUtils of the Apache HTTP library that older
// Android platforms carried: Volley's HttpHeaderParser reads the HTTP date headers of a response
// with parseDate.
package org.apache.http.impl.cookie;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /** Parses an HTTP date ("Sun, 06 Nov 1994 08:49:37 GMT"). */
    public static Date parseDate(String value) throws DateParseException {
        try {
            return Date.from(ZonedDateTime.parse(value.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
        } catch (DateTimeParseException e) {
            throw new DateParseException(e.getMessage());
        }
    }
}
