package de.cyrerel.accountdeletion;

public final class R {
    private R() {
    } // Prevent instantiation
}
