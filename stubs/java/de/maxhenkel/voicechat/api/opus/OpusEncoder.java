// Stand-in for Simple Voice Chat's OpusEncoder: 48 kHz mono PCM to Opus.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
    byte[] encode(short[] rawAudio);
    void resetState();
    boolean isClosed();
    void close();
}
