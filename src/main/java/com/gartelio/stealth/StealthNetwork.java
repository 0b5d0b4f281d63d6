/*
 * Sends a player's noise and threat levels from the server to that player's client, where
 * ClientHud receives them. register must run before sendHud so that message id 0 is bound to
 * HudPacket. sendHud skips clients that lack the channel. On arrival, the handler queues the
 * update onto the client main thread.
 */
package com.gartelio.stealth;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Server -> owning client: the perception HUD values. */
final class StealthNetwork {
    /**
     * Both sides must report exactly this string, because the accept checks use VERSION::equals. A
     * mismatched or absent version is refused.
     */
    private static final String VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            GartelioStealth.rl("main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private StealthNetwork() {}

    static void register() {
        CHANNEL.messageBuilder(HudPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HudPacket::encode)
                .decoder(HudPacket::decode)
                .consumerMainThread(HudPacket::handle)
                .add();
    }

    static void sendHud(ServerPlayer player, int noise, int threat) {
        // Returns early when f_8906_ is null or the remote side lacks this channel, so a packet is
        // never sent to a client that cannot decode it.
        if (player.f_8906_ == null || !CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) {
            return;
        }
        // The ints are narrowed to bytes, so 300 arrives as 44 and values from 128 to 255 arrive
        // negative.
        CHANNEL.sendTo(new HudPacket((byte) noise, (byte) threat),
                player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /** Noise and threat levels shown on the client HUD. */
    record HudPacket(byte noise, byte threat) {
        void encode(FriendlyByteBuf buf) {
            buf.writeByte(noise);
            buf.writeByte(threat);
        }

        static HudPacket decode(FriendlyByteBuf buf) {
            return new HudPacket(buf.readByte(), buf.readByte());
        }

        void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientHud.set(noise, threat)));
            ctx.get().setPacketHandled(true);
        }
    }
}
