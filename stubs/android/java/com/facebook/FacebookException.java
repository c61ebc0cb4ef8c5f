// Stand-in for the Facebook SDK 3.x FacebookException: the unchecked error of Facebook calls.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
