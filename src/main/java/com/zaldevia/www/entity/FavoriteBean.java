/*
 * Wraps a single int favourite flag that reads 0 when unset.
 */
package com.zaldevia.www.entity;

/**
 * 收藏
 */
public class FavoriteBean {
    private int isFav;

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

}
