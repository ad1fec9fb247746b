/*
 * Wraps two FragmentManager operations: popping the whole back stack, and replacing a container's
 * fragment, optionally recording the transaction on the back stack under its tag.
 */
package com.garbelix.weather.channel.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    public static void clearBackStack(FragmentManager fragmentManager) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not done
        // at once.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag,
                                       FragmentManager fragmentManager, int containerId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit throws IllegalStateException if called after the activity's state has been saved.
        transaction.commit();
    }
}
