package server;

import java.util.ArrayList;
import java.util.List;

/**
 * One account. Fields are named as the JSON keys of the app's user answers where they are the same.
 * Money: {@link #balance} is the coin balance (config money_name, spent on gifts, VIP, ...),
 * {@link #ticket} the points now held (money_name2, received from gifts, exchanged or withdrawn),
 * {@link #total_ticket} the points ever received, {@link #total_send_gift} the coins ever spent on
 * gifts, {@link #exp} the experience that gives the rich level, {@link #yongjin} the commission.
 * Change them only under the state's lock (handlers already hold it).
 */
public final class User {

    /** An external sign-in bound to the account: type 1 mobile, 2 Weibo, 3 QQ, 4 WeChat. */
    public static final class Oauth {
        public String type;
        public String external_uid;
        public String external_name;
        /** "1" when the binding may be replaced. */
        public String force = "0";
        public String other;
    }

    /** A submitted identity check (v2/userVerify). */
    public static final class Verify {
        public String name;
        public String phone;
        public String id_card_no;
        public String job_desc;
        public String banktype;
        public String banknumber;
        public String id_hand_pic;
        public String id_pic;
        public long submitted;
    }

    public final long id;
    /** The user number shown in the app (also the room number). */
    public String unique_id;
    /** Bound mobile number, or null. */
    public String mobile;
    public String passwordSalt;
    public String passwordHash;
    public String nickname;
    /** "1" man, "0" woman. */
    public String gender = "1";
    /** yyyy-MM-dd or null. */
    public String birthday;
    public String emotion;
    public String job;
    public String summary;
    public String hometown_province;
    public String hometown_city;
    /** The referrer's user number, set once. */
    public String tuijianren;
    /** Seconds since 1970. */
    public long reg_time;
    /** Seconds since 1970 of the last avatar change (the app adds it to the avatar URL). */
    public long update_avatar_time;
    /** Seconds since 1970 of the user's last call with a valid token (or login). */
    public long last_active;

    public long balance;
    public long ticket;
    public long total_ticket;
    public long total_send_gift;
    public long exp;
    public double yongjin;

    /** VIP until (seconds since 1970), 0 none. */
    public long vip_util;
    /** A bought special number, or null. */
    public String haoma;
    /** 0/1 none, 2 under review, 3 passed, 4 refused. */
    public int person_verify;
    public int beibei_verify;
    public Verify verify;
    /** When the anchor verification (v2/beibeiVerify) was submitted, in seconds; its pictures. */
    public long beibei_submitted;
    public String beibei_pic1;
    public String beibei_pic2;
    /** Streaming banned. */
    public boolean no_play;
    /** Cover pictures (comma-separated paths). */
    public String live_banner;

    public int push_on = 1;
    public int push_live_on = 1;
    public int im_private_letter_on = 1;

    public final List<Oauth> oauths = new ArrayList<>();

    /** The id of the horse (car) in use, bought in the shop (v2/users/horse/active), or null. */
    public String horse;

    User(long id) {
        this.id = id;
        this.unique_id = String.valueOf(id);
    }

    public String idString() {
        return String.valueOf(id);
    }

    /** The stored avatar's path (served by the file area). */
    public String avatarPath() {
        return "uploads/avatar/" + id + ".png";
    }

    public Oauth oauth(String type) {
        for (Oauth o : oauths) {
            if (o.type.equals(type)) {
                return o;
            }
        }
        return null;
    }
}
