/*
 * Data holder for one comment: its text, id, type, creation time, the coach it belongs to, and the
 * sending and receiving users' ids, names and head images. Ids, type and time are primitives, so a
 * field that was never set reads as 0 rather than null, and an unset value cannot be told apart
 * from a real zero.
 */
package com.zaldevia.www.entity;

public class CommentBean {

    private String comment;
    private int coachId;
    /**
     * A long with no unit given here; callers decide how to interpret it.
     */
    private long createTime;
    private String fromUserHeadImage;
    /**
     * The from and to user fields come in matching triples of id, name and head image.
     */
    private int fromUserId;
    private String fromUserName;
    private int id;
    private String toUserHeadImage;
    private int toUserId;
    private String toUserName;
    private int type;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCoachId(int coachId) {
        this.coachId = coachId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFromUserHeadImage(String fromUserHeadImage) {
        this.fromUserHeadImage = fromUserHeadImage;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setToUserHeadImage(String toUserHeadImage) {
        this.toUserHeadImage = toUserHeadImage;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCoachId() {
        return coachId;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getId() {
        return id;
    }

    public int getToUserId() {
        return toUserId;
    }

    public int getType() {
        return type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getComment() {
        return comment;
    }

    public String getFromUserHeadImage() {
        return fromUserHeadImage;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getToUserHeadImage() {
        return toUserHeadImage;
    }

    public String getToUserName() {
        return toUserName;
    }

}
