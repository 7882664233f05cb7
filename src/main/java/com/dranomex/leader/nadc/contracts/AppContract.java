/*
 * Each switch returns a fixed literal, so every branch that callers guard with them is decided the
 * same way in this build and the other branches are never taken.
 */
package com.dranomex.leader.nadc.contracts;

/**
 * Flavour switches of the build. This is the NADC app (requests carry app=nadc), so isNadc() is
 * true and every other flavour switch is false.
 */
public final class AppContract {

    /**
     * Private constructor: the class cannot be instantiated, only its static switches called.
     */
    private AppContract() {
    }

    public static boolean isNadc() {
        return true;
    }

    public static boolean isInnopromMode() {
        return false;
    }

    public static boolean isRnMot() {
        return false;
    }

    public static boolean isLabmed() {
        return false;
    }

    public static boolean isTextileLegProm() {
        return false;
    }

    public static boolean isCematMode() {
        return false;
    }

    public static boolean isExpoForum() {
        return false;
    }

    /**
     * Date tabs above the hall tabs of the business programme.
     */
    public static boolean isExpoProgramWithDate() {
        return false;
    }

    /**
     * Main menu as one grid without section headers.
     */
    public static boolean isMenuWithoutSections() {
        return false;
    }
}
