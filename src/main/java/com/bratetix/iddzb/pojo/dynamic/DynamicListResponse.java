/*
 * Carries one page of posts: data is a list of DynamicItem records, each of which can hold Comment
 * records, on top of the api_code and api_msg inherited from ResponseResult. DynamicDetailResponse
 * reuses DynamicItem for its single post, so adding or renaming a field here changes how both
 * answers are read.
 */
package com.bratetix.iddzb.pojo.dynamic;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Posts feed answer (v2/post): data holds one page of posts, newest first. DynamicItem is one post,
 * as carried by NotifyDynamicEntity.
 */
public class DynamicListResponse extends ResponseResult {
    /**
     * Null until set, so callers must allow for a missing list as well as an empty one.
     */
    private ArrayList<DynamicItem> data;

    public ArrayList<DynamicItem> getData() {
        return data;
    }

    public void setData(ArrayList<DynamicItem> data) {
        this.data = data;
    }

    /**
     * One post: its author (userid, nickname, gender, vip_util, update_avatar_time for the avatar
     * URL), the text, the pictures (server paths, shown through NetConfig.getImageUrl) or the video
     * (video_address), the time in seconds, the like and comment counts, whether the viewer likes
     * it (is_like "1") and, in the detail answer only, its comments.
     */
    public static class DynamicItem implements Serializable {
        /**
         * Ids are kept as text, so compare them with equals, not as numbers.
         */
        private String id;
        private String userid;
        private String nickname;
        private String gender;
        private String update_avatar_time;
        /**
         * vip_util, created_at and the two counts are longs, so a value never set reads as 0,
         * while the String and list fields read as null.
         */
        private long vip_util;
        private String content;
        /**
         * imgs and video_address are both null until set, so each needs a check before use.
         */
        private ArrayList<String> imgs;
        private String video_address;
        private String cateid;
        /**
         * Seconds, like Comment.created_at; an unset value reads as 0, which means the epoch
         * rather than a missing time.
         */
        private long created_at;
        private long like_num;
        private long comment_num;
        private String is_like;
        /**
         * Holds Comment records, so serializing a DynamicItem also serializes each comment in this
         * list.
         */
        private ArrayList<Comment> comments;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }

        public long getVip_util() {
            return vip_util;
        }

        public void setVip_util(long vip_util) {
            this.vip_util = vip_util;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }

        public void setImgs(ArrayList<String> imgs) {
            this.imgs = imgs;
        }

        public String getVideo_address() {
            return video_address;
        }

        public void setVideo_address(String video_address) {
            this.video_address = video_address;
        }

        public String getCateid() {
            return cateid;
        }

        public void setCateid(String cateid) {
            this.cateid = cateid;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }

        public long getLike_num() {
            return like_num;
        }

        public void setLike_num(long like_num) {
            this.like_num = like_num;
        }

        public long getComment_num() {
            return comment_num;
        }

        public void setComment_num(long comment_num) {
            this.comment_num = comment_num;
        }

        public String getIs_like() {
            return is_like;
        }

        public void setIs_like(String is_like) {
            this.is_like = is_like;
        }

        public ArrayList<Comment> getComments() {
            return comments;
        }

        public void setComments(ArrayList<Comment> comments) {
            this.comments = comments;
        }
    }

    /**
     * One comment on a post: its writer and text, created_at in seconds.
     */
    public static class Comment implements Serializable {
        /**
         * Serializable because DynamicItem keeps a list of these; without it, serializing a post
         * that has comments would throw NotSerializableException.
         */
        private String id;
        private String userid;
        private String nickname;
        private String update_avatar_time;
        private String content;
        /**
         * An unset time reads as 0 here too, so a zero cannot be told apart from a missing value.
         */
        private long created_at;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }
    }
}
