/*
 * Stand-in for the phone's Nokia UI class com.nokia.mid.ui.FullCanvas, which no package registry
 * serves: a Canvas that takes the whole screen, so the game gets all of it and the soft keys
 * (-6 left, -7 right) reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
