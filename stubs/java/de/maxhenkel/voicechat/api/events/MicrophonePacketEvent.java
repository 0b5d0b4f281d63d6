// Stand-in for Simple Voice Chat's MicrophonePacketEvent: a sent Opus frame.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public interface MicrophonePacketEvent extends PacketEvent<MicrophonePacket> {
    VoicechatServerApi getVoicechat();
}
