package com.huawei.hms.hmsscankit;

/**
 * Stand-in for Huawei scan kit's encoding error (the kit is not served by a public registry).
 */
public class WriterException extends Exception {
    public WriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
