// Stand-in for the ad SDK's banner size.
package unnamed;

public class AdSize {
    public static final AdSize BANNER_DEFAULT = new AdSize(320, 50);
    public static final AdSize FALLBACK = new AdSize(0, 0);
    public final int width;
    public final int height;
    public boolean autoHeight;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
