/*
 * Write-only request body for a homework submission: setters fill the id, the note and the picture
 * list, and nothing here reads them back.
 */
package com.syvilix.flyelephant.scholl.entity;

import java.util.ArrayList;

/**
 * 提交作业的请求体
 */
public class SubmitHomeWorkEntity {

    private int homeWorkId;
    private String note;
    private ArrayList<String> pictures;

    public void setHomeWorkId(int homeWorkId) {
        this.homeWorkId = homeWorkId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }
}
