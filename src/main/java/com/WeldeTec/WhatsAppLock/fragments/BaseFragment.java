package com.WeldeTec.WhatsAppLock.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {


    /**
     * The system needs a public no-argument constructor to recreate fragments.
     */
    public BaseFragment() {
        // Required empty public constructor
    }
}
