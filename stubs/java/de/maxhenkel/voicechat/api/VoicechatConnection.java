// Stand-in for Simple Voice Chat's VoicechatConnection: a player's link.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    ServerPlayer getPlayer();
}
