/*
 * Encodes a BindStarPayload into an unpooled Netty buffer with its stream codec, then decodes it
 * and expects a record equal to the original.
 */
package dev.renlarix.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    @Test
    void starBindingCrossesTheWire() {
        ByteBuf buf = Unpooled.buffer();
        BindStarPayload.STREAM_CODEC.encode(buf, new BindStarPayload(3, 0.75F));
        assertEquals(new BindStarPayload(3, 0.75F), BindStarPayload.STREAM_CODEC.decode(buf));
    }
}
