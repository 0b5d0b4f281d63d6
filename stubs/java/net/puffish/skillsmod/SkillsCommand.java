// Stand-in for the PuffishSkills mod's command "puffish_skills experience add <player> <category> <amount>".
package net.puffish.skillsmod;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.Commands;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SkillsCommand {
    /** Host side: the categories that exist, and each "player category" total. */
    public static final Set<String> CATEGORIES = ConcurrentHashMap.newKeySet();
    public static final Map<String, Integer> EXPERIENCE = new ConcurrentHashMap<>();

    static {
        CATEGORIES.add("puffish_skills:furtividade");
    }

    private SkillsCommand() {}

    public static int experience(String player, String category) { return EXPERIENCE.getOrDefault(player + " " + category, 0); }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("puffish_skills").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("experience").then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .then(Commands.m_82129_("category", StringArgumentType.word())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer()).executes(c -> {
                                            String category = StringArgumentType.getString(c, "category");
                                            if (!CATEGORIES.contains(category)) throw new CommandSyntaxException("Unknown category " + category);
                                            // Only a running total is kept, where the real mod
                                            // turns experience into levels and points and picks
                                            // players with an entity selector rather than a bare
                                            // word.
                                            EXPERIENCE.merge(StringArgumentType.getString(c, "player") + " " + category,
                                                    IntegerArgumentType.getInteger(c, "amount"), Integer::sum);
                                            return 1;
                                        })))))));
    }
}
