package de.cyrerel.subscriptioncontentprovider;

public final class R {
    private R() {
    } // Prevent instantiation
}
