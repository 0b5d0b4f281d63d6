// Stand-in for Minecraft's Entity: position, rotation, pose, flags, tags, data and capabilities.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    protected Level level;
    private final int id = nextId++;
    /**
     * UUID and random come from the counter id, so they repeat in the same order every run;
     * Minecraft gives each entity a random UUID and an unseeded random.
     */
    private final UUID uuid = new UUID(0x5354L, id);
    private final RandomSource random = RandomSource.create(id);
    private final Set<String> tags = new HashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    public int f_19797_;
    protected double x, y, z;
    protected float yRot, xRot;
    protected Pose pose = Pose.STANDING;
    protected boolean onGround = true, sprinting, shift, passenger, inWater, onFire, glowing, removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel s ? s.getServer() : null; }
    public EntityType<?> m_6095_() { return type; }
    public UUID m_20148_() { return uuid; }
    public int m_19879_() { return id; }
    public Set<String> m_19880_() { return tags; }
    public CompoundTag getPersistentData() { return persistentData; }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return capabilities.containsKey(cap) ? LazyOptional.of((T) capabilities.get(cap)) : LazyOptional.empty();
    }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }

    /** Width, height and eye height in the current pose. */
    protected float[] dimensions() { return new float[] {type.width, type.height, type.eyeHeight}; }

    /**
     * Sizes come from the type whatever the pose, while Minecraft's sizes change with pose, such
     * as when crouching.
     */
    public float m_20205_() { return dimensions()[0]; }
    public float m_20206_() { return dimensions()[1]; }
    public float m_20192_() { return dimensions()[2]; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    /** Unit vector from pitch and yaw: yaw 0 faces +z, yaw 90 faces -x. */
    public Vec3 m_20252_(float partialTicks) {
        // partialTicks is ignored; Minecraft uses it to blend between the previous and current
        // rotation.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double m_20238_(Vec3 v) { return m_20182_().m_82557_(v); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }

    public Pose m_20089_() { return pose; }
    public boolean m_20096_() { return onGround; }
    public boolean m_20142_() { return sprinting; }
    public boolean m_20159_() { return passenger; }
    public boolean m_20069_() { return inWater; }
    public boolean m_6060_() { return onFire; }
    public boolean m_142038_() { return glowing; }
    public boolean m_6144_() { return shift; }
    public boolean m_6084_() { return !removed; }
    public RandomSource m_217043_() { return random; }

    // ---- host side ----

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setRot(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }

    /** Turns to face the point horizontally. */
    public void face(double tx, double tz) { yRot = (float) Math.toDegrees(Math.atan2(-(tx - x), tz - z)); xRot = 0; }

    public void setPose(Pose pose) { this.pose = pose; }
    public void setOnGround(boolean v) { onGround = v; }
    public void setSprinting(boolean v) { sprinting = v; }
    public void setShiftKeyDown(boolean v) { shift = v; }
    public void setPassenger(boolean v) { passenger = v; }
    public void setInWater(boolean v) { inWater = v; }
    public void setOnFire(boolean v) { onFire = v; }
    public void setGlowing(boolean v) { glowing = v; }
    public void setLevel(Level level) { this.level = level; }
    public void setRemoved() { removed = true; }
    public <T> void attachCapability(Capability<T> cap, T instance) { capabilities.put(cap, instance); }

    /** One game tick. */
    public void tick() { f_19797_++; }

    @Override public String toString() { return type.m_147048_() + "#" + id; }
}
