/*
 * Data holder for one coach, with a getter and setter per field and no logic of its own. Ids and
 * counts use wrapper types (Long, Integer), so an absent value stays null rather than 0, and
 * callers must check before unboxing. It nests richer objects: comment info, a list of impression
 * tags with counts, a list of courses and a category for the coach type. Setters store the given
 * references directly, so a list passed in is shared with the caller, not copied.
 */
package com.zaldevia.www.entity;

import java.util.List;

/**
 * 教练对象
 */
public class CoachBean {
    private Long id;           // 教练ID,主键ID
    private String posterContent;
    private String posterImg;
    private Integer breakCount;
    private Integer dealCount;         // 成交数
    private String avatar;           // 头像
    private String nickname;         // 昵称（教练名）
    private Integer gender;          // 性别
    private String labels;
    private CoachCommentInfo commentInfo;
    /**
     * Impression tags, each a name with a count; null until set.
     */
    private List<CoachImpRelBean>  impress;
    private List<CourseBean> courses;
    private CategoryBean coachType;
    /**
     * Kept as a String, not a number, so any arithmetic on it needs parsing first.
     */
    private String favRate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPosterContent() {
        return posterContent;
    }

    public void setPosterContent(String posterContent) {
        this.posterContent = posterContent;
    }

    public String getPosterImg() {
        return posterImg;
    }

    public void setPosterImg(String posterImg) {
        this.posterImg = posterImg;
    }

    public Integer getBreakCount() {
        return breakCount;
    }

    public void setBreakCount(Integer breakCount) {
        this.breakCount = breakCount;
    }

    public Integer getDealCount() {
        return dealCount;
    }

    public void setDealCount(Integer dealCount) {
        this.dealCount = dealCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public CoachCommentInfo getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CoachCommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    public List<CoachImpRelBean> getImpress() {
        return impress;
    }

    public void setImpress(List<CoachImpRelBean> impress) {
        // Keeps the caller's list reference, so later changes to that list show through
        // getImpress.
        this.impress = impress;
    }

    public List<CourseBean> getCourses() {
        return courses;
    }

    public void setCourses(List<CourseBean> courses) {
        // Same as setImpress: the list is stored by reference.
        this.courses = courses;
    }

    public CategoryBean getCoachType() {
        return coachType;
    }

    public void setCoachType(CategoryBean coachType) {
        this.coachType = coachType;
    }

    public String getFavRate() {
        return favRate;
    }

    public void setFavRate(String favRate) {
        this.favRate = favRate;
    }
}
