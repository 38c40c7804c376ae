// Stand-in for NewbieGuide 2.x OnGuideChangedListener (com.github.huburt-Hu).
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
