// Stand-in for XPopup: built-in popup animations.
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    NoAnimation
}
