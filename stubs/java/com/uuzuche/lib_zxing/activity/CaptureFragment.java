// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing, not served): the QR scanner embedded in a screen.
// The camera is a device that can't be had here: the fragment shows the layout handed in through
// CodeUtils.setFragmentArgs and decodes nothing, so it never calls its AnalyzeCallback itself. It is a framework
// Fragment: the app's BaseActivity is a plain Activity (the library's is a support Fragment).
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    /** Where a decoded code goes (the library's accessor; what a scan would hand its result to). */
    public CodeUtils.AnalyzeCallback getAnalyzeCallback() {
        return analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        return layoutId == 0 ? new View(getActivity()) : inflater.inflate(layoutId, container, false);
    }
}
