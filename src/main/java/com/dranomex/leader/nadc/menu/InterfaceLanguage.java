/*
 * Turns a stored language code into one of four interface languages, and falls back to RU when the
 * code matches no constant name.
 */
package com.dranomex.leader.nadc.menu;

import android.content.Context;

import com.dranomex.leader.nadc.utils.AuxManager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum InterfaceLanguage {
    RU,
    EN,
    FR,
    DE;

    private static final Map<String, InterfaceLanguage> nameToValueMap = new HashMap<>();

    static {
        // The map is built once, when the class loads, from each constant's exact name, so lookups
        // are case-sensitive.
        for (InterfaceLanguage value : EnumSet.allOf(InterfaceLanguage.class)) {
            nameToValueMap.put(value.name(), value);
        }
    }

    public static boolean hasString(String str) {
        return nameToValueMap.containsKey(str);
    }

    public static InterfaceLanguage initFromContext(Context context){
        String lang = AuxManager.getInstance(context).getDesiredLanguage();
        InterfaceLanguage res = RU;
        // Upper-casing first lets "en" match EN, and an unknown code keeps RU.
        if(hasString(lang.toUpperCase())){
            res = InterfaceLanguage.valueOf(lang.toUpperCase());
        }
        return res;
    }
}
