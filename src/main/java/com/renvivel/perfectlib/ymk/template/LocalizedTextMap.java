package com.renvivel.perfectlib.ymk.template;

import java.util.HashMap;

/**
 * The texts of one LocalizedString by locale key.
 */
final class LocalizedTextMap extends HashMap<String, String> {
    LocalizedTextMap(LocalizedString owner) {
        // The map starts empty, with HashMap's default capacity.
        super();
    }
}
