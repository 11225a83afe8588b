/*
 * Carries the target size and radius that BlurProcessor reads; a size left at zero is raised to 1
 * there.
 */
package blur;

/**
 * Size and radius of a blur: BlurProcessor scales the source to width x height before blurring with
 * radius (in pixels of that size).
 */
public class BlurParams {
    public int width;
    public int height;
    public int radius;
}
