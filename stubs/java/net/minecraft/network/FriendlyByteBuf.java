// Stand-in for Minecraft's FriendlyByteBuf: bytes written, then read back in order.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int readerIndex;

    public FriendlyByteBuf writeByte(int value) { out.write(value); return this; }

    public byte readByte() {
        byte[] bytes = out.toByteArray();
        if (readerIndex >= bytes.length) throw new IndexOutOfBoundsException("no byte left to read");
        return bytes[readerIndex++];
    }

    public int readableBytes() { return out.size() - readerIndex; }
}
