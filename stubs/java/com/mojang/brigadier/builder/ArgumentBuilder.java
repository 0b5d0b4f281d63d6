// Stand-in for brigadier's ArgumentBuilder: a fluent command node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Unlike brigadier's, this builder has no build() or redirect; StandInNode turns it into nodes.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final String name;
    final ArgumentType<?> type; // null for a literal
    final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    Command<S> command;
    Predicate<S> requirement = s -> true;

    ArgumentBuilder(String name, ArgumentType<?> type) { this.name = name; this.type = type; }
    public T then(ArgumentBuilder<S, ?> child) { children.add(child); return self(); }
    public T executes(Command<S> command) { this.command = command; return self(); }
    public T requires(Predicate<S> requirement) { this.requirement = requirement; return self(); }
    @SuppressWarnings("unchecked") private T self() { return (T) this; }
}
