package com.weldario.mark.app.fragment;

import android.support.v4.app.Fragment;

/**
 * 引导页
 */
public class GuideTwoFragment extends Fragment {
}
