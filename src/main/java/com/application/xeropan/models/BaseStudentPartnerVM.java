package com.application.xeropan.models;

/**
 * A row of the student-partner and contact lists; subclasses add what the row shows.
 */
public class BaseStudentPartnerVM {
    private int id;

    public BaseStudentPartnerVM(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
