/*
 * Holds what the app reports about its user. Age is an Integer, so null marks it as unset. Each
 * setter returns the same object so calls can be chained, and passing null to any setter clears
 * that value.
 */
package com.appodeal.ads;

/**
 * What the app tells about its user. Unset values are null.
 */
public class UserSettings {

    public enum Gender { OTHER, FEMALE, MALE }

    private Gender gender;
    private Integer age;
    private String interests;

    public Gender getGender() {
        return gender;
    }

    public UserSettings setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public Integer getAge() {
        return age;
    }

    public UserSettings setAge(Integer age) {
        this.age = age;
        return this;
    }

    public String getInterests() {
        return interests;
    }

    public UserSettings setInterests(String interests) {
        this.interests = interests;
        return this;
    }
}
