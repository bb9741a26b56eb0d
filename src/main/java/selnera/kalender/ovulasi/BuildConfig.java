package selnera.kalender.ovulasi;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
