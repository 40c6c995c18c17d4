package com.bratetix.iddzb.entity;

import java.io.Serializable;

/**
 * The filters chosen on SearchActivity (gender, time, age, city, star), passed to the search
 * result list under the "searchkey" extra.
 */
public class SearchParams implements Serializable {
    private String gender;
    private String time;
    private String age;
    private String city;
    private String star;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
