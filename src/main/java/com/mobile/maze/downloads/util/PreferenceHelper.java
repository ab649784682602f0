/*
 * Chooses how SharedPreferences edits are saved. The first getInstance call caches an apply-based
 * helper on API level 9 and above, where apply writes in the background. Below that level it
 * caches a commit-based helper, because apply does not exist there.
 */
package com.mobile.maze.downloads.util;

import android.content.SharedPreferences;
import android.os.Build;

public abstract class PreferenceHelper {
    private static PreferenceHelper sHelper;

    public static PreferenceHelper getInstance() {
        if (sHelper == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                sHelper = new NewPreferenceHelper();
            } else {
                sHelper = new OlderPreferenceHelper();
            }
        }
        return sHelper;
    }

    public abstract void save(SharedPreferences.Editor editor);

    private static class NewPreferenceHelper extends PreferenceHelper {
        @Override
        public void save(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }

    private static class OlderPreferenceHelper extends PreferenceHelper {
        @Override
        public void save(SharedPreferences.Editor editor) {
            editor.commit();
        }
    }
}
