/*
 * Checked exception type, optionally carrying a message, for callers to declare.
 */
package com.ctc.web.webmon.serial;

public class SerialConnectionException extends Exception {

    public SerialConnectionException(String message){
        super(message);
    }

    /**
     * No-argument form leaves the message null.
     */
    public SerialConnectionException(){}
}
