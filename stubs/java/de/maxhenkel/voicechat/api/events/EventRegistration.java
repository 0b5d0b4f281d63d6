// Stand-in for Simple Voice Chat's EventRegistration: handler sign-up.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> handler);
}
