// Stand-in for Minecraft's DefaultAttributes: the attributes each entity type gets (host side).
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, List<Attribute>> ADDED = new HashMap<>();

    private DefaultAttributes() {}

    /**
     * Lists only attributes given to add; Minecraft gives an attribute supplier.
     */
    public static List<Attribute> added(EntityType<?> type) { return ADDED.getOrDefault(type, List.of()); }

    public static void add(EntityType<?> type, Attribute attribute) {
        List<Attribute> list = ADDED.computeIfAbsent(type, k -> new ArrayList<>());
        if (!list.contains(attribute)) list.add(attribute);
    }

    public static void clear() { ADDED.clear(); }
}
