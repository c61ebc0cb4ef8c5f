// Stand-in for org.apache.http.impl.cookie.DateParseException of the Apache HTTP library that
// older Android platforms carried (Volley's HttpHeaderParser catches it); thrown by DateUtils.
package org.apache.http.impl.cookie;

public class DateParseException extends Exception {

    public DateParseException(String message) {
        super(message);
    }
}
