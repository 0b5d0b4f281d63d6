// Stand-in for brigadier's command tree: the dispatcher's internal node (not API).
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInNode<S> {
    private final ArgumentBuilder<S, ?> b; // name, type and requirement; null for the root
    private final Map<String, StandInNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;

    public StandInNode(ArgumentBuilder<S, ?> b) {
        this.b = b;
        if (b != null) { command = b.command; b.children.forEach(c -> add(new StandInNode<>(c))); }
    }

    public Command<S> command() { return command; }

    /** Adds a subtree; a child of the same kind and name is merged into (a new command wins). */
    public void add(StandInNode<S> node) {
        StandInNode<S> old = children.putIfAbsent(node.b.type == null ? node.b.name : "<" + node.b.name, node);
        if (old == null) return;
        if (node.command != null) old.command = node.command;
        node.children.values().forEach(old::add);
    }

    /** The visible child a token leads to: a literal by name, else the first argument that parses it. */
    public StandInNode<S> step(String token, S source, Map<String, Object> args) throws CommandSyntaxException {
        StandInNode<S> lit = children.get(token);
        if (lit != null && lit.b.type == null && lit.b.requirement.test(source)) return lit;
        CommandSyntaxException bad = new CommandSyntaxException("Unknown or incomplete command at " + token);
        for (StandInNode<S> c : children.values()) {
            if (c.b.type == null || !c.b.requirement.test(source)) continue;
            try {
                args.put(c.b.name, c.b.type.parse(token));
                return c;
            } catch (CommandSyntaxException e) {
                bad = e;
            }
        }
        throw bad;
    }
}
