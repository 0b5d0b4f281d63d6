// Stand-in for Minecraft's FriendlyByteBuf: writes and reads through a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class FriendlyByteBuf {
    private final ByteBuf source = Unpooled.buffer();

    public ByteBuf writeByte(int value) { return source.writeByte(value); }

    public byte readByte() { return source.readByte(); }
}
