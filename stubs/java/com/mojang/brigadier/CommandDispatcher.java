// Stand-in for brigadier's CommandDispatcher: registers and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.StandInNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final StandInNode<S> root = new StandInNode<>(null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = new LiteralCommandNode<>(command);
        root.add(node);
        return node;
    }

    /**
     * Input is split on single spaces only, so each argument type sees exactly one word, unlike
     * brigadier's reader.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        StandInNode<S> node = root;
        for (String token : input.split(" ", -1)) {
            if (token.isEmpty()) throw new CommandSyntaxException("Empty token in: " + input);
            node = node.step(token, source, args);
        }
        if (node.command() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command().run(new CommandContext<>(source, args));
    }
}
