/*
 * Wraps a CoachObjBean with a favourite flag and a share URL; unlike FavoriteBean, isFav here is
 * an Integer and may be null.
 */
package com.zaldevia.www.entity;

/**
 * 教练对象
 */
public class NewCoachObj {
    private CoachObjBean coach;
    private Integer isFav;
    private String shareUrl;

    public CoachObjBean getCoach() {
        return coach;
    }

    public void setCoach(CoachObjBean coach) {
        this.coach = coach;
    }

    public Integer getIsFav() {
        return isFav;
    }

    public void setIsFav(Integer isFav) {
        this.isFav = isFav;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
