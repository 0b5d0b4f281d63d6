package com.gartelio.stealth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loudest recent level each player was heard at, loudest-wins. The voice
 * thread fills it as frames arrive; {@link #take} consumes it.
 */
final class VoiceLevels {
    record Heard(double db, boolean whisper) {}

    private static final Map<UUID, Heard> HEARD = new ConcurrentHashMap<>();

    private VoiceLevels() {}

    static void record(UUID player, double db, boolean whisper) {
        // Ties keep the earlier entry; the whisper flag always comes from the louder frame.
        HEARD.merge(player, new Heard(db, whisper),
                (a, b) -> b.db() > a.db() ? b : a);
    }

    static Heard take(UUID player) {
        // Each level is consumed once; null means nothing was heard since the last take.
        return HEARD.remove(player);
    }

    static void forget(UUID player) {
        HEARD.remove(player);
    }
}
