package nl.bririlio.fashionchick;

/**
 * The build's constants (written by hand: the Maven build makes none).
 */
public final class BuildConfig {
    public static final String FLAVOR = "fashionchick";
}
