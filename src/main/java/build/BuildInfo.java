package build;

/**
 * The build's product flavor, handed to the core service's binder.
 */
public class BuildInfo {
    public static final String flavor = "official";
}
