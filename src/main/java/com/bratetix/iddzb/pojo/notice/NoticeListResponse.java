/*
 * Holds a list of notices in which one NoticeItem class serves every kind: type picks which of the
 * user and content fields are meant to be read, and the others are left unset. User and Post are
 * this answer's own small classes, with only id, avatar time, nickname and vip_util on User and an
 * id plus images on Post.
 */
package com.bratetix.iddzb.pojo.notice;

import com.bratetix.iddzb.pojo.ResponseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of v2/notice/list: type 1 follow (follow_user), 2 comment (comment_user,
 * comment_content, post), 3 like (like_user, post); created_at in seconds.
 */
public class NoticeListResponse extends ResponseResult {
    /**
     * Null until setData is called; getData returns this same list, not a copy.
     */
    private ArrayList<NoticeItem> data;

    public ArrayList<NoticeItem> getData() {
        return data;
    }

    public void setData(ArrayList<NoticeItem> data) {
        this.data = data;
    }

    public static class NoticeItem implements Serializable {
        /**
         * An int that reads 0 when the answer lacked it, a value that matches none of the listed
         * kinds, so code branching on it passes all three cases for such an item.
         */
        private int type;
        /**
         * Only the user field that fits the type is meant to be filled, so reading another one can
         * give null.
         */
        private User follow_user;
        private User comment_user;
        /**
         * Plain text, held as sent.
         */
        private String comment_content;
        /**
         * Shared by the comment and like kinds; a follow notice lists no post, so this can be null
         * there.
         */
        private Post post;
        private User like_user;
        /**
         * In seconds as a long, so Date or millisecond math needs it times 1000: 60 becomes 60000
         * ms.
         */
        private long created_at;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public User getFollow_user() {
            return follow_user;
        }

        public void setFollow_user(User follow_user) {
            this.follow_user = follow_user;
        }

        public User getComment_user() {
            return comment_user;
        }

        public void setComment_user(User comment_user) {
            this.comment_user = comment_user;
        }

        public String getComment_content() {
            return comment_content;
        }

        public void setComment_content(String comment_content) {
            this.comment_content = comment_content;
        }

        public Post getPost() {
            return post;
        }

        public void setPost(Post post) {
            this.post = post;
        }

        public User getLike_user() {
            return like_user;
        }

        public void setLike_user(User like_user) {
            this.like_user = like_user;
        }

        public long getCreated_at() {
            return created_at;
        }

        public void setCreated_at(long created_at) {
            this.created_at = created_at;
        }
    }

    /**
     * Carries only four fields, fewer than the User classes of the list answers, so it is not
     * interchangeable with them.
     */
    public static class User implements Serializable {
        private String id;
        private String update_avatar_time;
        private String nickname;
        private long vip_util;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUpdate_avatar_time() {
            return update_avatar_time;
        }

        public void setUpdate_avatar_time(String update_avatar_time) {
            this.update_avatar_time = update_avatar_time;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getVip_util() {
            return vip_util;
        }

        public void setVip_util(long vip_util) {
            this.vip_util = vip_util;
        }
    }

    /**
     * Only an id and images; no text of the post is kept.
     */
    public static class Post implements Serializable {
        private String id;
        /**
         * May be null or empty for a post with no images, so taking the first one as a thumbnail
         * needs a size check.
         */
        private ArrayList<String> imgs;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public ArrayList<String> getImgs() {
            return imgs;
        }

        public void setImgs(ArrayList<String> imgs) {
            this.imgs = imgs;
        }
    }
}
