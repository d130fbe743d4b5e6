// Stand-in for the Twilio Video SDK: the error a room reports to its listener.
package com.twilio.video;

public class TwilioException extends Exception {
    TwilioException(String message) {
        super(message);
    }
}
