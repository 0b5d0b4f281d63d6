// Stand-in for brigadier's BoolArgumentType: "true" or "false".
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {}
    public static BoolArgumentType bool() { return new BoolArgumentType(); }
    public static boolean getBool(CommandContext<?> c, String name) { return c.getArgument(name, Boolean.class); }

    /**
     * Brigadier parses from a StringReader; this stub takes one whole token string.
     */
    @Override
    public Boolean parse(String token) throws CommandSyntaxException {
        if (token.equals("true") || token.equals("false")) return token.equals("true");
        throw new CommandSyntaxException("Expected true or false: " + token);
    }
}
