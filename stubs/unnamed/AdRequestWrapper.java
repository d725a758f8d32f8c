// Stand-in for the ad SDK's built ad request.
package unnamed;

public class AdRequestWrapper {
    public final AdRequest builder;

    public AdRequestWrapper(AdRequest builder) {
        this.builder = builder;
    }
}
