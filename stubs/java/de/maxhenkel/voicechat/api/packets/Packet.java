// Stand-in for Simple Voice Chat's Packet: any voice packet.
package de.maxhenkel.voicechat.api.packets;

public interface Packet {}
