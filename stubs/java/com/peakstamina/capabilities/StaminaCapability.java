// Stand-in for the PeakStamina mod's stamina capability: one instance per player with its stamina.
package com.peakstamina.capabilities;

import net.minecraftforge.common.capabilities.Capability;

public class StaminaCapability {
    public static final Capability<StaminaCapability> INSTANCE = new Capability<>("peakstamina:stamina");

    public float stamina = 100f;
}
