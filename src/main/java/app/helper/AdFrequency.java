/*
 * Decides on each user action whether to show an ad by counting actions in the preference store,
 * showing one ad per interval of actions.
 */
package app.helper;

/**
 * @description 广告展示频率
 */
public final class AdFrequency {
    public static final AdFrequency INSTANCE = new AdFrequency();

    private AdFrequency() {
    }

    public final int getFrequencyInterval() {
        int intervalFromServer = PreferenceStore.getInstance().getInt("ad_frequency_interval",4);
        // A stored interval of zero or less falls back to 4, which also keeps the modulo in
        // shouldShowAd from dividing by zero.
        if (intervalFromServer > 0) {
            return intervalFromServer;
        }
        return 4;
    }


    public final boolean shouldShowAd() {
       PreferenceStore preferenceStore =  PreferenceStore.getInstance();
        int actionCount = preferenceStore.getInt("ad_frequency_action_count",0);
        preferenceStore.putInt("ad_frequency_action_count", actionCount + 1);
        // The count is read before it is incremented, so with interval 4 the counts 1, 5 and 9
        // return true, and the first call (count 0) never does.
        return actionCount % getFrequencyInterval() == 1;
    }
}
