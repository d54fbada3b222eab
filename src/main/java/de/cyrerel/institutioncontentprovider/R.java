package de.cyrerel.institutioncontentprovider;

public final class R {
    private R() {
    } // Prevent instantiation
}
