/*
 * Read-mostly model of the signed-in parent and the child, plus lists of teacher entries and
 * parent entries. Only the four picture fields have setters. They are therefore the only values
 * that can be changed after the object is filled.
 */
package com.syvilix.flyelephant.main.entity;

import java.util.List;

/**
 * 登录家长及其孩子的信息; name等不带parent前缀的字段是孩子的
 */
public class UserInfoEntity {

    private int id;
    private String name;
    private String genderName;
    private String className;
    private String schoolName;
    private String createDate;
    private String birthday;
    private String relation;
    /**
     * portrait and photo are two separate child pictures, each with its own setter. parentPortrait
     * and parentPhoto are the matching pair for the parent.
     */
    private String portrait;
    private String photo;
    private String parentName;
    private String parentPortrait;
    private String parentPhoto;
    /**
     * Neither list has a setter, so both stay null unless the object is filled from data that
     * contains them.
     */
    private List<TeacherClassListBean> teacherClassList;
    private List<ParentListBean> parentList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGenderName() {
        return genderName;
    }

    public String getClassName() {
        return className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getRelation() {
        return relation;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentPortrait() {
        return parentPortrait;
    }

    public void setParentPortrait(String parentPortrait) {
        this.parentPortrait = parentPortrait;
    }

    public String getParentPhoto() {
        return parentPhoto;
    }

    public void setParentPhoto(String parentPhoto) {
        this.parentPhoto = parentPhoto;
    }

    public List<TeacherClassListBean> getTeacherClassList() {
        return teacherClassList;
    }

    public List<ParentListBean> getParentList() {
        return parentList;
    }

    /**
     * One teacher entry: a numeric id and a display name, both read-only.
     */
    public static class TeacherClassListBean {
        private int teacherId;
        private String teacherName;

        public int getTeacherId() {
            return teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }
    }

    /**
     * One parent entry. It mirrors the top-level name and relation for each listed parent and adds
     * account.
     */
    public static class ParentListBean {
        private String name;
        private String relation;
        private String account;

        public String getName() {
            return name;
        }

        public String getRelation() {
            return relation;
        }

        public String getAccount() {
            return account;
        }
    }
}
