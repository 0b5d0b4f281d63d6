// Stand-in for Minecraft's Connection: a client link, knowing which mod channels the client has.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Connection {
    private final boolean modded;
    private final List<Object> received = new ArrayList<>();

    /** A modded client has every channel; a plain one has none. */
    public Connection(boolean modded) { this.modded = modded; }

    public boolean hasChannel(ResourceLocation channel) { return modded; }

    /** Host side: the messages delivered to this client, decoded. */
    public List<Object> received() { return received; }
}
