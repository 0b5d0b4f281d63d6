// Stand-in for Simple Voice Chat's Event: marker of posted events.
package de.maxhenkel.voicechat.api.events;

public interface Event {}
