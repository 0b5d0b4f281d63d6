// Stand-in for Simple Voice Chat's server: plugins, events and concentus Opus.
package de.maxhenkel.voicechat;

import de.maxhenkel.voicechat.api.*;
import de.maxhenkel.voicechat.api.events.*;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class StandInVoicechat {
    private final List<Map.Entry<Class<?>, Consumer<?>>> handlers = new CopyOnWriteArrayList<>();
    private final Set<Codec> openDecoders = ConcurrentHashMap.newKeySet();
    private final Codec hostEncoder = new Codec(false);
    private final VoicechatServerApi api = new VoicechatServerApi() {
        @Override public OpusDecoder createDecoder() { Codec d = new Codec(true); openDecoders.add(d); return d; }
        @Override public OpusEncoder createEncoder() { return new Codec(false); }
    };

    public StandInVoicechat(Collection<Class<?>> candidateClasses) {
        EventRegistration registration = new EventRegistration() {
            // Simple Voice Chat's registration also takes a priority; here handlers are kept only
            // in the order they register.
            @Override public <T extends Event> void registerEvent(Class<T> type, Consumer<T> handler) { handlers.add(Map.entry(type, handler)); }
        };
        for (Class<?> c : candidateClasses) {
            if (!c.isAnnotationPresent(ForgeVoicechatPlugin.class) || !VoicechatPlugin.class.isAssignableFrom(c)) continue;
            VoicechatPlugin plugin;
            try {
                var constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                plugin = (VoicechatPlugin) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + c.getName(), e);
            }
            plugin.initialize(api);
            plugin.registerEvents(registration);
        }
    }

    public void microphone(UUID player, byte[] opusFrame, boolean whisper) {
        // The sender connection yields a player with only a UUID; Simple Voice Chat's connection
        // and player also offer more, such as the group and position.
        post(new MicEvent(() -> () -> player, new Packet(opusFrame, whisper), api));
    }

    public void disconnect(UUID player) { post(new DisconnectEvent(player, api)); }

    public byte[] encode(short[] pcm960) {
        if (pcm960.length != 960) throw new IllegalArgumentException("Need 960 samples, got " + pcm960.length);
        return hostEncoder.encode(pcm960);
    }

    public int openDecoders() { return openDecoders.size(); }

    @SuppressWarnings("unchecked")
    private void post(Event event) {
        // Every handler whose type matches runs in registration order, and its exception reaches
        // the caller; Simple Voice Chat catches and logs handler exceptions and stops once an
        // event is cancelled.
        for (var h : handlers) if (h.getKey().isInstance(event)) ((Consumer<Object>) h.getValue()).accept(event);
    }

    private record Packet(byte[] getOpusEncodedData, boolean isWhispering) implements MicrophonePacket {}
    private record MicEvent(VoicechatConnection getSenderConnection, MicrophonePacket getPacket, VoicechatServerApi getVoicechat)
            implements MicrophonePacketEvent {}
    private record DisconnectEvent(UUID getPlayerUuid, VoicechatServerApi getVoicechat) implements PlayerDisconnectedEvent {}

    // One concentus decoder or encoder at 48 kHz mono (20 ms = 960 samples).
    private final class Codec implements OpusDecoder, OpusEncoder {
        private final io.github.jaredmdobson.concentus.OpusDecoder dec;
        private final io.github.jaredmdobson.concentus.OpusEncoder enc;
        private boolean closed;

        Codec(boolean decoder) {
            try {
                dec = decoder ? new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1) : null;
                enc = decoder ? null : new io.github.jaredmdobson.concentus.OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        // Null or empty data conceals one lost 20 ms frame.
        @Override public synchronized short[] decode(byte[] data) {
            short[] out = new short[5760];
            boolean lost = data == null || data.length == 0;
            try {
                return Arrays.copyOf(out, open().dec.decode(lost ? null : data, 0, lost ? 0 : data.length, out, 0, lost ? 960 : 5760, false));
            } catch (OpusException e) {
                throw new IllegalArgumentException("Bad Opus packet", e);
            }
        }

        // rawAudio.length must be an Opus frame size at 48 kHz (960 for 20 ms).
        @Override public synchronized byte[] encode(short[] rawAudio) {
            byte[] out = new byte[1275];
            try {
                return Arrays.copyOf(out, open().enc.encode(rawAudio, 0, rawAudio.length, out, 0, out.length));
            } catch (OpusException e) {
                throw new IllegalArgumentException("Cannot encode frame", e);
            }
        }

        private Codec open() { if (closed) throw new IllegalStateException("Codec closed"); return this; }
        @Override public synchronized void resetState() { if (dec != null) dec.resetState(); else enc.resetState(); }
        @Override public synchronized boolean isClosed() { return closed; }
        @Override public synchronized void close() { closed = true; openDecoders.remove(this); }
    }
}
