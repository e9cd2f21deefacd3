package org.galvirio.ccs.config;

/**
 * A bulk change failed while its values were set.
 */
public class BulkSettingException extends RuntimeException {

    public BulkSettingException(String message, Throwable cause) {
        super(message, cause);
    }
}
