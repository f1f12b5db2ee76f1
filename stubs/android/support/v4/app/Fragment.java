// Stand-in for the obfuscated support-library Fragment: hands on to android.app.Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {
    protected Activity mActivity;

    /** The view maker. */
    public View a(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    /** On resume. */
    public void m() {
    }

    /** On pause. */
    public void n() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return a(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        m();
    }

    @Override
    public void onPause() {
        super.onPause();
        n();
    }
}
