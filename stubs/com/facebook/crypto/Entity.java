/*
 * Working replacement for the Conceal crypto library's entity (the real library's cipher is a
 * native library for Android devices only, so it cannot run here). The entity's name is bound
 * into every encrypted stream as associated data: a stream written under one name does not
 * decrypt under another.
 */
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {

    final String mName;

    public Entity(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        mName = name;
    }

    byte[] nameBytes() {
        return mName.getBytes(StandardCharsets.UTF_8);
    }
}
