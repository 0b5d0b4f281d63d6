// Stand-in for brigadier's CommandContext: source and parsed arguments.
package com.mojang.brigadier.context;

import java.lang.invoke.MethodType;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) { this.source = source; this.arguments = Map.copyOf(arguments); }
    public S getSource() { return source; }

    public <V> V getArgument(String name, Class<V> clazz) {
        @SuppressWarnings("unchecked") Class<V> boxed = (Class<V>) MethodType.methodType(clazz).wrap().returnType();
        Object value = arguments.get(name);
        // Brigadier also throws IllegalArgumentException here, but words missing and mistyped
        // arguments differently.
        if (!boxed.isInstance(value)) throw new IllegalArgumentException("No " + clazz.getSimpleName() + " argument " + name);
        return boxed.cast(value);
    }
}
