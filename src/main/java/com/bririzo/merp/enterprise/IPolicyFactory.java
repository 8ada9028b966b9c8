/*
 * Lets the app change licensing scheme by swapping one factory; BillingPolicyManager.factory
 * supplies the Google Play one.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Creates the pieces of one licensing policy: its manager, the server setup screen of the login
 * and the screen that sells or activates a subscription.
 */
public interface IPolicyFactory {

    IPolicyManager createManager();

    Fragment createServerConfigFragment();

    void showBillingScreen(Context context);
}
