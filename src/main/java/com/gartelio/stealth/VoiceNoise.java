/*
 * Hooks into Simple Voice Chat to turn each incoming microphone frame into a loudness reading,
 * stored per player in VoiceLevels. Each player UUID gets one Opus decoder, created on that
 * player's first frame. On disconnect the decoder is closed and removed, and the player's stored
 * level is cleared. Each decoder is locked while in use, so a close cannot run in the middle of a
 * decode.
 */
package com.gartelio.stealth;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple Voice Chat plugin: decodes each player's microphone frames and
 * records their loudness and whisper state in {@link VoiceLevels}.
 */
@ForgeVoicechatPlugin
public final class VoiceNoise implements VoicechatPlugin {
    /**
     * Keyed by player UUID. The concurrent map lets the microphone and disconnect handlers add and
     * remove entries independently.
     */
    private static final Map<UUID, OpusDecoder> DECODERS = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return GartelioStealth.ID;
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, VoiceNoise::microphone);
        registration.registerEvent(PlayerDisconnectedEvent.class, event -> {
            // The decoder is removed from the map before it is closed, so a later frame from the
            // same UUID creates a fresh decoder instead of reusing the closed one.
            OpusDecoder decoder = DECODERS.remove(event.getPlayerUuid());
            if (decoder != null) {
                synchronized (decoder) {
                    decoder.close();
                }
            }
            VoiceLevels.forget(event.getPlayerUuid());
        });
    }

    /** Touches no game state; only records the frame's level. */
    private static void microphone(MicrophonePacketEvent event) {
        if (!StealthConfig.VOICE_ENABLED.get()) {
            return;
        }
        VoicechatConnection sender = event.getSenderConnection();
        if (sender == null || sender.getPlayer() == null) {
            return;
        }
        byte[] opus = event.getPacket().getOpusEncodedData();
        UUID player = sender.getPlayer().getUuid();
        OpusDecoder decoder = DECODERS.computeIfAbsent(player,
                id -> event.getVoicechat().createDecoder());
        short[] pcm;
        synchronized (decoder) {
            // A frame that fetched this decoder just before the disconnect finds it closed here
            // and is dropped.
            if (decoder.isClosed()) {
                return;
            }
            // An empty or missing payload resets the decoder state instead of decoding, and
            // records no level.
            if (opus == null || opus.length == 0) {
                decoder.resetState();
                return;
            }
            pcm = decoder.decode(opus);
        }
        VoiceLevels.record(player, StealthMath.voiceDb(pcm),
                event.getPacket().isWhispering());
    }
}
