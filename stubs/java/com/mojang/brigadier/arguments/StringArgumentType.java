// Stand-in for brigadier's StringArgumentType: any one token.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {}
    public static StringArgumentType word() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> c, String name) { return c.getArgument(name, String.class); }
    /**
     * Accepts any token, unlike brigadier's word(), which allows only letters, digits and _ - . +
     */
    @Override public String parse(String token) { return token; }
}
