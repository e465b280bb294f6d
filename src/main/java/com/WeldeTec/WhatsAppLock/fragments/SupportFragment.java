/*
 * An empty support-library Fragment subclass with no behaviour of its own.
 */
package com.WeldeTec.WhatsAppLock.fragments;

import android.support.v4.app.Fragment;

public class SupportFragment extends Fragment {
}
