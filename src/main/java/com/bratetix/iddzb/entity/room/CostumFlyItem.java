/*
 * Describes one custom flying message: text with a default color and colored ranges, an avatar and
 * its placement, a background given as a remote url and as local file names, a vertical position,
 * a stay time and paddings. Every field is a plain mutable property with no validation and no
 * defaults beyond Java's zeros and nulls. The nested MColor marks a start and end range with a
 * color string.
 */
package com.bratetix.iddzb.entity.room;

import java.io.Serializable;
import java.util.ArrayList;

public class CostumFlyItem implements Serializable {
    /**
     * Named values for the type field; the class never reads them itself, so callers compare
     * getType() against them.
     */
    public static final int MESSAGE = 0;
    public static final int REDPACK = 1;
    public static final int LABA = 2;

    public int getNt() {
        return nt;
    }

    public void setNt(int nt) {
        this.nt = nt;
    }

    public int getNr() {
        return nr;
    }

    public void setNr(int nr) {
        this.nr = nr;
    }

    public int getNb() {
        return nb;
    }

    public void setNb(int nb) {
        this.nb = nb;
    }

    public int getNl() {
        return nl;
    }

    public void setNl(int nl) {
        this.nl = nl;
    }

    /**
     * nt, nr, nb and nl are four independent ints that default to 0; nothing in this class reads
     * or links them.
     */
    private int nt;
    private int nr;
    private int nb;
    private int nl;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Held exactly as given, with no format check, and null until set.
     */
    private String uuid;

    public String getRoomnumber() {
        return roomnumber;
    }

    public void setRoomnumber(String roomnumber) {
        this.roomnumber = roomnumber;
    }

    private String roomnumber;


    /**
     * 类型
     */
    private int type;
    /**
     * 距离屏幕顶部距离
     */
    private int paddingtop;
    /**
     * 头像 dp
     */
    private int avatarsize;
    /**
     * 头像距离图片上边距
     */
    private int avatar_martop;

    /**
     * The avatar margins and avatarsize are separate ints; none is computed from another or from
     * the avatar string.
     */
    public int getAvatar_marleft() {
        return avatar_marleft;
    }

    public void setAvatar_marleft(int avatar_marleft) {
        this.avatar_marleft = avatar_marleft;
    }

    /**
     * 头像距离图片左边距
     */
    private int avatar_marleft;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String avatar;
    /**
     * 文字默认颜色
     */
    private String txtcolor;
    /**
     * 文字颜色集合
     */
    private ArrayList<MColor> colors;
    /**
     * Bg Y position
     */
    private float positiony;

    /**
     * stay time
     */
    private long staytime;
    /**
     * message body
     */
    private String msg;
    /**
     * remote bg address
     */
    private String bg_url;
    /**
     * local file name
     */
    private String filename;
    /**
     * local bg file
     */
    private String bg_file;
    /**
     * 文字大小 dp
     */
    private float txtsize;
    /**
     * 左边距
     */
    private int paddingleft;

    public int getPaddingright() {
        return paddingright;
    }

    public void setPaddingright(int paddingright) {
        this.paddingright = paddingright;
    }

    /**
     * 右边距
     */
    private int paddingright;
    /**
     * Starts false and changes only through setSuccess; no other code in this class touches it.
     */
    private boolean success;


    public int getPaddingtop() {
        return paddingtop;
    }

    public void setPaddingtop(int paddingtop) {
        this.paddingtop = paddingtop;
    }

    public int getAvatarsize() {
        return avatarsize;
    }

    public void setAvatarsize(int avatarsize) {
        this.avatarsize = avatarsize;
    }

    public int getAvatar_martop() {
        return avatar_martop;
    }

    public void setAvatar_martop(int avatar_martop) {
        this.avatar_martop = avatar_martop;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Returns 0, the MESSAGE value, when setType was never called.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself rather than a copy, so caller edits change this item; null
     * until setColors is called.
     */
    public ArrayList<MColor> getColors() {
        return colors;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show through this item.
     */
    public void setColors(ArrayList<MColor> colors) {
        this.colors = colors;
    }

    /**
     * The default color and the colors list are stored separately, and nothing in this class
     * combines them.
     */
    public String getTxtcolor() {
        return txtcolor;
    }

    public void setTxtcolor(String txtcolor) {
        this.txtcolor = txtcolor;
    }

    public float getPositiony() {
        return positiony;
    }

    public void setPositiony(float positiony) {
        this.positiony = positiony;
    }

    /**
     * Returned exactly as stored, with no unit conversion, and 0 when unset.
     */
    public long getStaytime() {
        return staytime;
    }

    public void setStaytime(long staytime) {
        this.staytime = staytime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * bg_url, filename and bg_file are three separate strings; setting one never fills, derives or
     * clears another.
     */
    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getBg_file() {
        return bg_file;
    }

    public void setBg_file(String bg_file) {
        this.bg_file = bg_file;
    }

    /**
     * Returned as stored; no dp-to-pixel conversion happens here.
     */
    public float getTxtsize() {
        return txtsize;
    }

    public void setTxtsize(float txtsize) {
        this.txtsize = txtsize;
    }

    public int getPaddingleft() {
        return paddingleft;
    }

    public void setPaddingleft(int paddingleft) {
        this.paddingleft = paddingleft;
    }

    /**
     * Range bounds are plain ints with no ordering or bounds check, so start may exceed end or
     * fall outside msg.
     */
    public static class MColor implements Serializable {
        private int start;
        private int end;
        private String color;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
