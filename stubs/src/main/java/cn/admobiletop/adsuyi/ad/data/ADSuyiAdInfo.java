/* Stand-in for the ADSuyi ad SDK (not served by any registry here): it never fills, so every load ends in onAdFailed. */
package cn.admobiletop.adsuyi.ad.data;

public class ADSuyiAdInfo {
}
