// Stand-in for brigadier's IntegerArgumentType: a decimal int.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private IntegerArgumentType() {}
    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }
    public static int getInteger(CommandContext<?> c, String name) { return c.getArgument(name, Integer.class); }

    @Override
    public Integer parse(String token) throws CommandSyntaxException {
        try {
            // Integer.parseInt also accepts a leading plus sign, which brigadier's integer reader
            // rejects.
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected an integer: " + token);
        }
    }
}
