/*
 * Holds seven string fields describing a subject's class work, with a getter and setter for each.
 * The class has no constructor, so an instance starts with every field null and is filled through
 * the setters. It implements Serializable, so it can travel as an Intent extra or Bundle value.
 */
package com.torvatec.timetochurch.DataModel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * a field changes that value and breaks reading older serialized copies.
 */
public class Class_detail_list implements Serializable {
    /**
     * The fields are package-private, so other classes in this package can set them directly
     * without going through the setters.
     */
    String id;
    String subject_id;
    String subject_name;
    String batch_config_id;
    String class_work_title;
    String class_work_content;
    String document_path;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getBatch_config_id() {
        return batch_config_id;
    }

    public void setBatch_config_id(String batch_config_id) {
        this.batch_config_id = batch_config_id;
    }

    public String getClass_work_title() {
        return class_work_title;
    }

    public void setClass_work_title(String class_work_title) {
        this.class_work_title = class_work_title;
    }

    public String getClass_work_content() {
        return class_work_content;
    }

    public void setClass_work_content(String class_work_content) {
        this.class_work_content = class_work_content;
    }

    public String getDocument_path() {
        return document_path;
    }

    public void setDocument_path(String document_path) {
        this.document_path = document_path;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }
}
