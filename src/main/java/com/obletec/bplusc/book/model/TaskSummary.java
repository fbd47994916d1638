/*
 * Plain summary holder whose recordType tells which store the id and names came from.
 */
package com.obletec.bplusc.book.model;

/**
 * 下载记录或分册记录的摘要，recordType 为 1 表示来自下载表。
 */
public class TaskSummary {

    public int id;
    public String fileName;
    public String fascicleName;
    public String description;
    public String count;
    public boolean visible;
    public int bookName;
    public int recordType;
}
