/*
 * Starts the game in a 540 x 960 desktop window, handing WhichWay a DesktopListener for its ad and
 * store calls.
 */
package com.dalnonor.whichway.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.dalnonor.whichway.core.WhichWay;

public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Which Way");
        config.setWindowedMode(540, 960);
        new Lwjgl3Application(new WhichWay(new DesktopListener()), config);
    }
}
