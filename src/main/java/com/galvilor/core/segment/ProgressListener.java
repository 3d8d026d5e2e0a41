/*
 * Two callbacks: one takes a buffer and a done flag, the other a payload and a hash.
 */
package com.galvilor.core.segment;

import java.nio.ByteBuffer;

public interface ProgressListener {

    void update(ByteBuffer buffer, boolean done);

    void bodyComplete(byte[] payload, String hash);

}
