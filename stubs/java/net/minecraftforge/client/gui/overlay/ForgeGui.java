// Stand-in for Forge's ForgeGui: the in-game GUI an overlay is drawn for.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
