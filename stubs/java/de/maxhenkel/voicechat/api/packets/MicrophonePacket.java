// Stand-in for Simple Voice Chat's MicrophonePacket: Opus data and whisper flag.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket extends Packet {
    byte[] getOpusEncodedData();
    boolean isWhispering();
}
