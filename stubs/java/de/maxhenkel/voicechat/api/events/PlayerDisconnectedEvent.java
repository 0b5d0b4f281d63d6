// Stand-in for Simple Voice Chat's PlayerDisconnectedEvent: a player left.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;
import java.util.UUID;

public interface PlayerDisconnectedEvent extends Event {
    UUID getPlayerUuid();
    VoicechatServerApi getVoicechat();
}
