/*
 * Mod entry point that declares the tags and player attributes the other classes read, and wires
 * startup from its constructor. The constructor registers the server and client configs, hooks the
 * attribute register onto the mod bus, and attaches every registered attribute to an entity type.
 * It then registers the network, subscribes TaczCompat only when that mod is loaded, and logs an
 * integration summary once the server has started. rl builds ids in the mod namespace, and attr
 * reads an attribute with a zero fallback.
 */
package com.gartelio.stealth;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Gartelio Stealth: noise, visual stealth and stealth finishers.
 *
 * Holds the mod's tags and player attributes and wires configs, network and optional integrations.
 */
@Mod(GartelioStealth.ID)
public final class GartelioStealth {

    /**
     * This id is the namespace for the tags, attribute names and log prefixes, and it differs from
     * the package name.
     */
    public static final String ID = "lazarusstealth";

    static final Logger LOG = LogUtils.getLogger();

    /**
     * Tag membership comes from tag data in this namespace, not from code, so packs can change
     * which entities count.
     */
    public static final TagKey<EntityType<?>> INFECTED =
            TagKey.m_203882_(Registries.f_256939_, rl("infected"));

    public static final TagKey<EntityType<?>> HUMAN =
            TagKey.m_203882_(Registries.f_256939_, rl("human"));

    public static final TagKey<EntityType<?>> FINISHER_SPECIAL =
            TagKey.m_203882_(Registries.f_256939_, rl("finisher_special"));

    public static final TagKey<EntityType<?>> FINISHER_IMMUNE =
            TagKey.m_203882_(Registries.f_256939_, rl("finisher_immune"));

    public static final TagKey<EntityType<?>> NO_VISION =
            TagKey.m_203882_(Registries.f_256939_, rl("no_vision"));

    /**
     * Block tags in this namespace. Membership is data-driven, like the entity tags above.
     */
    public static final TagKey<Block> SURFACE_SOFT =
            TagKey.m_203882_(Registries.f_256747_, rl("surface_soft"));

    public static final TagKey<Block> SURFACE_METAL =
            TagKey.m_203882_(Registries.f_256747_, rl("surface_metal"));

    public static final TagKey<Block> SURFACE_GLASS =
            TagKey.m_203882_(Registries.f_256747_, rl("surface_glass"));

    public static final TagKey<Block> SEE_THROUGH =
            TagKey.m_203882_(Registries.f_256747_, rl("see_through"));

    /** The finisher's weapon list. Swords and axes are added by check, not by tag. */
    public static final TagKey<Item> FINISHER_WEAPONS =
            TagKey.m_203882_(Registries.f_256913_, rl("finisher_weapons"));

    /**
     * Item tags in this namespace. Membership is data-driven, like the other tags.
     */
    public static final TagKey<Item> LIGHT_SOURCES =
            TagKey.m_203882_(Registries.f_256913_, rl("light_sources"));

    /**
     * Deferred, so the attributes are created only when the registry event fires on the mod bus
     * passed in the constructor.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, ID);

    // Synced player attributes, each ranging from 0 to its maximum.
    public static final RegistryObject<Attribute> FOOTSTEP_REDUCTION =
            attribute("footstep_reduction", 0.6);
    public static final RegistryObject<Attribute> VISUAL_STEALTH =
            attribute("visual_stealth", 0.6);
    public static final RegistryObject<Attribute> BURDEN_CONTROL =
            attribute("burden_control", 0.8);
    /**
     * The cap of 1.0 is what bounds Finisher's mastery effects: at most a 40% cut to cost and
     * cooldown and a 50% boost to the crit fraction.
     */
    public static final RegistryObject<Attribute> FINISHER_MASTERY =
            attribute("finisher_mastery", 1.0);

    public GartelioStealth() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, StealthConfig.SERVER_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, StealthConfig.CLIENT_SPEC);

        ATTRIBUTES.register(bus);
        // Without this listener the entity would have no instances of these attributes, and attr
        // would fall back to 0 for each one.
        bus.addListener((EntityAttributeModificationEvent event) -> {
            for (RegistryObject<Attribute> attribute : ATTRIBUTES.getEntries())
                event.add(EntityType.f_20532_, attribute.get());
        });

        StealthNetwork.register();

        // Registering the class subscribes its static handlers, and only when tacz is present.
        if (ModList.get().isLoaded("tacz"))
            MinecraftForge.EVENT_BUS.register(TaczCompat.class);

        MinecraftForge.EVENT_BUS.addListener((ServerStartedEvent event) -> {
            LOG.info("[lazarusstealth] integrations: {}", Integrations.report());
            // The warning fires if either mod is missing, because exhaustion and load then read as
            // 0 in Integrations.
            if (!ModList.get().isLoaded("lazarusmoodles") || !ModList.get().isLoaded("encumber")) {
                LOG.warn("[lazarusstealth] Moodles/Encumbered missing: exhaustion and load stay neutral.");
            }
        });
    }

    static ResourceLocation rl(String path) {
        return new ResourceLocation(ID, path);
    }

    /** An attribute's value, or 0 when the player has no instance of it. */
    static double attr(Player player, RegistryObject<Attribute> attribute) {
        AttributeInstance instance = player.m_21051_(attribute.get());
        // A missing instance reads as 0, the same as each attribute's default.
        return instance == null ? 0 : instance.m_22135_();
    }

    private static RegistryObject<Attribute> attribute(
            String name, double max) {
        // Each attribute defaults to 0 with a floor of 0. The translation key has the form
        // attribute.name.lazarusstealth.visual_stealth.
        return ATTRIBUTES.register(name, () -> new RangedAttribute(
                "attribute.name." + ID + "." + name, 0, 0, max).m_22084_(true));
    }
}
