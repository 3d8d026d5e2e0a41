/*
 * Checked exception that carries only a message and adds nothing else.
 */
package com.galvilor.core.download;

public class ProxyCacheException extends Exception {
    public ProxyCacheException(String message) {
        super(message);
    }
}
