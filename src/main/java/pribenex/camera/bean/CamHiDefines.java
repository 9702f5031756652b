/*
 * Builds the raw byte payloads of two push-setup commands: a fixed 16-byte record of four
 * little-endian ints, and a 32-byte field holding the server address.
 */
package pribenex.camera.bean;

import com.velrevia.tools.Packet;

/**
 * App-side structs for the HX camera push commands (16690 alarm token, 16735 push server
 * address), little-endian as the other HX structs.
 */
public class CamHiDefines {

	/** u32Chn, s32SubID, u32Hours (hours since the epoch), u32Enable: 16 bytes. */
	public static class HI_P2P_ALARM_TOKEN_INFO {
		public static byte[] parseContent(int u32Chn, int s32SubID, int u32Hours, int u32Enable) {
			byte[] data = new byte[16];
			// Four ints at offsets 0, 4, 8 and 12; for example u32Chn 1 gives the bytes 01 00 00
			// 00 at the start.
			Packet.intToByteArray_Little(u32Chn, data, 0);
			Packet.intToByteArray_Little(s32SubID, data, 4);
			Packet.intToByteArray_Little(u32Hours, data, 8);
			Packet.intToByteArray_Little(u32Enable, data, 12);
			return data;
		}
	}

	/** The push server address, zero-padded to 32 bytes. */
	public static class HI_P2P_ALARM_ADDRESS {
		public static byte[] parseContent(String address) {
			byte[] data = new byte[32];
			byte[] addr = address.getBytes();
			// Addresses longer than 32 bytes are cut at 32; shorter ones leave the remaining bytes
			// zero.
			System.arraycopy(addr, 0, data, 0, Math.min(addr.length, data.length));
			return data;
		}
	}
}
