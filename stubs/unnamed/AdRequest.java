// Stand-in for the ad SDK's ad request builder.
package unnamed;

public class AdRequest {
}
