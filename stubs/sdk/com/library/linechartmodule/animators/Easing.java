// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): chart animation curves.
package com.library.linechartmodule.animators;

public class Easing {

    public enum EasingOption {
        EaseInOutSine
    }
}
