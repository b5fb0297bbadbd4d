package location;

/**
 * The page's getLocation options; the shell answers every request the same way, so no option is
 * read yet.
 */
public class LocationParam {
}
