package de.cyrerel.appinstallchecker;

public final class R {
    private R() {} // Prevent instantiation
}
