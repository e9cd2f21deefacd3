package org.galvirio.ccs.config;

/**
 * A bulk change was refused at validation; nothing was set.
 */
public class BulkValidationException extends RuntimeException {

    public BulkValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
