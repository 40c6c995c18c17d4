/*
 * Holds the look settings of one custom fly message as text fields with plain getters and setters,
 * plus the nested Colorz type for one colour range. HBFInfo, SANInfo and SFMInfo each carry one of
 * these as their extra field.
 */
package com.bratetix.live.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The look of a custom fly message, read by Gson from the whole room message: bg (picture),
 * colors (text colour ranges), size, color, paddings pl/pr/sizeTop, staytime, pos, avatar size and
 * margins. The keys 9l, 9t, 9b, 9r start with a digit and are copied in as nl, nt, nb, nr.
 * All values are text; the room screens parse them.
 */
public class CostumFlyMsgExtra implements Serializable {
    /**
     * These four stay null unless a setter fills them; nothing in this class maps the digit-led
     * keys itself.
     */
    private String nl;
    private String nt;
    private String nb;
    private String nr;
    private String bg;
    /**
     * colors stays null until set, and the getter hands out the list itself, so changes made
     * through it show in this object.
     */
    private ArrayList<Colorz> colors;
    /**
     * Sizes, colours and paddings are kept exactly as given, with no check that they hold a number
     * or a colour.
     */
    private String size;
    private String color;
    private String pl;
    private String pr;
    private String sizeTop;
    /**
     * staytime and pos are text like the rest, so any timing or placement drawn from them needs
     * parsing first.
     */
    private String staytime;
    private String pos;
    /**
     * Each avatar value reads as null until set, so a reader has to supply its own default for a
     * missing one.
     */
    private String asize;
    private String aleft;
    private String atop;

    public String getNl() {
        return nl;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    public String getNt() {
        return nt;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public String getNb() {
        return nb;
    }

    public void setNb(String nb) {
        this.nb = nb;
    }

    public String getNr() {
        return nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public ArrayList<Colorz> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Colorz> colors) {
        this.colors = colors;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public String getPr() {
        return pr;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public String getSizeTop() {
        return sizeTop;
    }

    public void setSizeTop(String sizeTop) {
        this.sizeTop = sizeTop;
    }

    public String getStaytime() {
        return staytime;
    }

    public void setStaytime(String staytime) {
        this.staytime = staytime;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getAsize() {
        return asize;
    }

    public void setAsize(String asize) {
        this.asize = asize;
    }

    public String getAleft() {
        return aleft;
    }

    public void setAleft(String aleft) {
        this.aleft = aleft;
    }

    public String getAtop() {
        return atop;
    }

    public void setAtop(String atop) {
        this.atop = atop;
    }

    /**
     * Holds one entry of colors: a color with start and end bounds, all kept as text; nothing here
     * checks their order or their format.
     */
    public static class Colorz implements Serializable {
        private String color;
        private String start;
        private String end;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }
    }
}
