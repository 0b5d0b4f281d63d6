// Stand-in for Simple Voice Chat's ServerPlayer: a voice player.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();
}
