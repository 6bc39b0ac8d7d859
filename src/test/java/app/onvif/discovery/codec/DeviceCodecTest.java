/*
 * Builds a 262-byte discovery reply by hand, with ASCII text at fixed offsets and a two-byte port,
 * and checks that DeviceCodec.parseDevice maps it onto DeviceInfo. The expected vendor is a
 * different string from the manufacturer text written at offset 37.
 */
package app.onvif.discovery.codec;

import static org.junit.Assert.assertEquals;

import app.AppTestRunner;
import app.device.info.DeviceInfo;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 21's discovery reply: the 262-byte record a camera sends back on port 7711. */
@RunWith(AppTestRunner.class)
public class DeviceCodecTest {
    /**
     * Copies only the text's bytes, so the rest of each field stays zero. The caller must keep the
     * text within its field.
     */
    static void put(byte[] record, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, record, at, bytes.length);
    }

    @Test
    public void replyGivesAddressModelAndLowByteFirstPort() {
        byte[] reply = new byte[262];
        reply[0] = 0x0b;
        put(reply, 1, "00:16:6C:AA:BB:CC");       // mac, 18 bytes
        put(reply, 19, "192.168.1.40");           // address, 18
        put(reply, 37, "Hanwha");                 // manufacturer, 16
        put(reply, 53, "XNV-6011");               // model, 16
        // The port sits at byte 106, low byte first: 0x1f * 256 + 0x90 = 7936 + 144 = 8080.
        reply[69 + 16 + 21] = (byte) 0x90;        // port 8080, low byte first
        reply[69 + 16 + 21 + 1] = 0x1f;
        DeviceInfo info = new DeviceCodec(null, null).parseDevice(reply);

        assertEquals("192.168.1.40", info.address);
        assertEquals("XNV-6011", info.deviceName);
        assertEquals(8080, info.port);
        assertEquals("00:16:6C:AA:BB:CC", info.hardwareId);
        assertEquals("HANWHATECHWIN", info.vendor);
    }
}
