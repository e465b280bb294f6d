/*
 * Working replacement for the Conceal crypto library's entity (see Crypto): the name it carries is
 * bound into every encrypted stream.
 */
package com.facebook.crypto;

public class Entity {

    final String mName;

    public Entity(String name) {
        mName = name;
    }
}
