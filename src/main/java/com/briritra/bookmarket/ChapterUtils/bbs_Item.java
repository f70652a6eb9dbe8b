/*
 * Holds one review or comment for the row adapters as plain fields with getters and setters;
 * string fields are null and int fields 0 until set.
 */
package com.briritra.bookmarket.ChapterUtils;

/**
 * One review, or one comment under a post. Reviews fill rating, yes, updated, title and
 * commentCount; comments fill floor and likeCount.
 */
public class bbs_Item {
    /**
     * The row adapters call equals on avatar, so it has to be set, even to "", before a row is
     * drawn.
     */
    private String _id, avatar, nickname, gender, created, content, updated, title;
    /**
     * Unset counts stay 0, so a review shows 0 for floor and likes and a comment 0 for yes and
     * commentCount.
     */
    private int floor, likeCount, rating, yes, commentCount;

    public String get_id() { return _id; }
    public void set_id(String _id) { this._id = _id; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    /**
     * gender and rating have setters but no getters, so this class never hands them back out.
     */
    public void setGender(String gender) { this.gender = gender; }
    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = created; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getUpdated() { return updated; }
    public void setUpdated(String updated) { this.updated = updated; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getFloor() { return floor; }
    public void setFloor(int floor) { this.floor = floor; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public void setRating(int rating) { this.rating = rating; }
    public int getYes() { return yes; }
    public void setYes(int yes) { this.yes = yes; }
    public int getCommentCount() { return commentCount; }
    public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
}
