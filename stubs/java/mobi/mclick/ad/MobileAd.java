// Stand-in for the mclick ad SDK, which is not rebuilt here: it shows no gift icon.
package mobi.mclick.ad;

import android.app.Activity;

public class MobileAd {
    public static void showGift(Activity activity, int position) {
    }

    public static void removeGiftIcon() {
    }
}
