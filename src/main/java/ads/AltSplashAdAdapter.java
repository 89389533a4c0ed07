/*
 * Splash adapter that loads a different placement id and otherwise behaves like its parent.
 */
package ads;

public class AltSplashAdAdapter extends SplashAdAdapter {
    @Override // ads.SplashAdAdapter
    public String getPlacementId() {
        return "ALT_SPLASH_AD_POSITION_ID";
    }
}
