/*
 * Tracks the piece's cell and its pixel centre during a slide that LevelEditor starts with
 * setMoving and advances with one step call per frame. The cell changes only on the frame the
 * slide reaches the next one, and stopping is left to the caller, which calls setMoving(false,
 * ...) when step reports a cell that ends the slide.
 */
package com.dalnonor.whichway.core;

/**
 * The piece the player slides. Its cell counts from the board's bottom left; its render position is
 * its centre in pixels, x from the board's left and y from the board's bottom.
 */
public class OCharacter {
    // Cell steps for the directions up, down, left and right, in the order of getWhereMoving()
    public static final int[] DX = {0, 0, -1, 1};
    /**
     * Up is +1 because rows count from the bottom.
     */
    public static final int[] DY = {1, -1, 0, 0};
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    
    // Frames a slide takes to cross one cell
    private static final int CELL_FRAMES = 4;
    
    private int cellX;
    private int cellY;
    private float rPosX;
    private float rPosY;
    private boolean moving;
    private int whereMoving;
    private int frame;
    
    public void setCell(int x, int y) {
        cellX = x;
        cellY = y;
        moving = false;
        frame = 0;
        // The cell's centre: with size 60, cell (1, 0) sits at (90, 30).
        rPosX = (x + 0.5f) * getObjSize();
        rPosY = (y + 0.5f) * getObjSize();
    }
    
    public void setMoving(boolean moving, int whereMoving) {
        this.moving = moving;
        this.whereMoving = whereMoving;
    }
    
    /**
     * Moves the render position one frame along the slide; true once it has entered the next cell.
     */
    public boolean step() {
        frame++;
        // On the fourth frame the cell moves on and frame drops back to 0, so the centre lands
        // exactly on the new cell.
        if (frame == CELL_FRAMES) {
            frame = 0;
            cellX += DX[whereMoving];
            cellY += DY[whereMoving];
        }
        // Between cells the centre runs frame quarters of a cell ahead: frame 2 moving right from
        // cell 1 at size 60 gives (1 + 0.5 + 0.5) * 60 = 120.
        rPosX = (cellX + 0.5f + DX[whereMoving] * frame / (float) CELL_FRAMES) * getObjSize();
        rPosY = (cellY + 0.5f + DY[whereMoving] * frame / (float) CELL_FRAMES) * getObjSize();
        return frame == 0;
    }
    
    public int getCellX() {
        return cellX;
    }
    
    public int getCellY() {
        return cellY;
    }
    
    public float getRPosX() {
        return rPosX;
    }
    
    public float getRPosY() {
        return rPosY;
    }
    
    public float getObjSize() {
        // Float division, as width is a float: a 540-pixel width gives 60.
        return WhichWay.width / 9;
    }
    
    public boolean getMoving() {
        return moving;
    }
    
    public int getWhereMoving() {
        return whereMoving;
    }
}
