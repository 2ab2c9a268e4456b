/*
 * Reports the dominant axis of one press and release to a DirectionListener when the press ends.
 * touchDown only records where the press began and touchUp measures from there, so the two must
 * arrive in pairs.
 */
package com.dalnonor.whichway.core;

import com.badlogic.gdx.InputAdapter;

/**
 * Turns a swipe into one of four directions. A press and release closer than MIN_DISTANCE pixels
 * is a tap and reports nothing.
 */
public class MovementDetector extends InputAdapter {
    private static final int MIN_DISTANCE = 20;
    
    public interface DirectionListener {
        void onUp();
        
        void onDown();
        
        void onLeft();
        
        void onRight();
    }
    
    private DirectionListener listener;
    private int startX;
    private int startY;
    
    public MovementDetector(DirectionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        startX = screenX;
        startY = screenY;
        return true;
    }
    
    // Screen y grows downwards, so a release above the press is a swipe up.
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        int dx = screenX - startX;
        int dy = screenY - startY;
        // A drag of (15, -19) is under 20 pixels on both axes, so it counts as a tap and returns
        // false.
        if (Math.abs(dx) < MIN_DISTANCE && Math.abs(dy) < MIN_DISTANCE) {
            return false;
        }
        // Ties go to the vertical axis: a drag of (30, -30) gives dy < 0 and so reports up.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) {
                listener.onRight();
            } else {
                listener.onLeft();
            }
        } else if (dy > 0) {
            listener.onDown();
        } else {
            listener.onUp();
        }
        return true;
    }
}
