// Stand-in for Simple Voice Chat's ForgeVoicechatPlugin: marks a plugin class.
package de.maxhenkel.voicechat.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ForgeVoicechatPlugin {}
