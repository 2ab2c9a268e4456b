/*
 * Holds one trail dot's radius, position and fade counters. The position moves only when
 * moveParticle is called, SPEED pixels per call opposite to whereMoving, while duration, opacity
 * and image are only stored here for the code that draws and fades the dot.
 */
package com.dalnonor.whichway.core;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A dot left behind the moving character. It starts at a random point of the character's square
 * and drifts against the direction of movement while GameScreen fades it out.
 */
public class OParticle {
    private static final float SPEED = 2;
    
    private float x;
    private float y;
    private float r;
    private int whereMoving;
    private int duration = 20;
    private int opacity = 20;
    private Image image;
    
    public OParticle(float x, float y, float size, int whereMoving) {
        // r lies between a tenth and a quarter of size, so for size 60 it is 6 to 15.
        r = MathUtils.random(size / 10, size / 4);
        // The offset is at most size - r, keeping a dot r wide inside the square whose corner is
        // (x, y).
        this.x = x + MathUtils.random(size - r);
        this.y = y + MathUtils.random(size - r);
        this.whereMoving = whereMoving;
    }
    
    public void moveParticle() {
        // Moving UP (DY 1) lowers y by 2 each call, so the dot falls behind the character.
        x -= OCharacter.DX[whereMoving] * SPEED;
        y -= OCharacter.DY[whereMoving] * SPEED;
    }
    
    public String getTextureName() {
        return "particle";
    }
    
    public void setImage(Image image) {
        this.image = image;
    }
    
    public Image getImage() {
        return image;
    }
    
    public float getR() {
        return r;
    }
    
    public int getDuration() {
        return duration;
    }
    
    public void setDuration(int duration) {
        this.duration = duration;
    }
    
    public int getOpacity() {
        return opacity;
    }
    
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
    
    public float getX() {
        return x;
    }
    
    public float getY() {
        return y;
    }
}
