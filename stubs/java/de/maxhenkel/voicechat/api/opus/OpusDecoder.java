// Stand-in for Simple Voice Chat's OpusDecoder: Opus to 48 kHz mono PCM.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    short[] decode(byte[] data);
    void resetState();
    boolean isClosed();
    void close();
}
