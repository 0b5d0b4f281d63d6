// Stand-in for Simple Voice Chat's VoicechatServerApi: the server API.
package de.maxhenkel.voicechat.api;

public interface VoicechatServerApi extends VoicechatApi {}
