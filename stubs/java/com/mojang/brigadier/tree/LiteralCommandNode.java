// Stand-in for brigadier's LiteralCommandNode: the node a registered literal command becomes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.StandInNode;

public class LiteralCommandNode<S> extends StandInNode<S> {
    public LiteralCommandNode(LiteralArgumentBuilder<S> builder) { super(builder); }
}
