// Stand-in for Simple Voice Chat's PacketEvent: an event carrying a packet from a sender.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.Packet;

public interface PacketEvent<T extends Packet> extends Event {
    VoicechatConnection getSenderConnection();
    T getPacket();
}
