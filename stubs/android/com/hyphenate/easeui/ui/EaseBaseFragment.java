// Stand-in for EaseUI's com.hyphenate.easeui.ui.EaseBaseFragment (Hyphenate EaseUI is not served by any registry): the subclasses' views are a vertical LinearLayout whose first child is the title row.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public abstract class EaseBaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    public void hideTitleBar() {
        ((ViewGroup) getView()).getChildAt(0).setVisibility(View.GONE);
    }

    protected abstract void setUpView();
}
