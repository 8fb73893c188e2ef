package com.selrovan.hidepicture.galleryvault.photovault.pattern;

/**
 * One of the nine cells: its id (0..8, row by row), centre, radius and whether it is hit.
 */
public class CellBean {
    public int id;
    public float x;
    public float y;
    public float radius;
    public boolean isHit;

    public CellBean(int id, float x, float y, float radius) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    public boolean of(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        return Math.sqrt(dx * dx + dy * dy) <= radius;
    }
}
