/*
 * Sets up the static state every screen reads: the listener from the constructor, then in create
 * the window size, the assets and the saved level, in that order, so all are ready before
 * MainScreen is built.
 */
package com.dalnonor.whichway.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.dalnonor.whichway.core.screens.MainScreen;

/**
 * The game: holds the screen size, the level being played and the ad counter, and opens the main
 * menu on start.
 */
public class WhichWay extends Game {
    public static WWListener wwListener;
    public static float width;
    public static float height;
    public static int chapter;
    public static int level;
    public static int adRand;
    
    public WhichWay(WWListener listener) {
        wwListener = listener;
    }
    
    @Override
    public void create() {
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();
        Assets.load();
        
        // Progress is saved by the editor each time a level is finished; 12 levels make a chapter.
        level = Gdx.app.getPreferences("levels").getInteger("level", 0);
        // Level 25 gives chapter 2.
        chapter = level / 12;
        
        setScreen(new MainScreen(false));
    }
}
