/* Stand-in for the ADSuyi ad SDK (not served by any registry here): it never fills, so every load ends in onAdFailed. */
package cn.admobiletop.adsuyi.ad.entity;

public class ADSuyiAdSize {
    private final int width;
    private final int height;

    public ADSuyiAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
