/*
 * Holds a flat record of string and long fields in the inherited key-value store under lower-case
 * keys. It covers paging and result fields along with record number, time, remark, user and a
 * flag. Only the string constructor calls initialize, which gives every key an empty string or
 * zero before fromString runs. The other constructors pass straight to the superclass. The record
 * flag is kept as decimal text, not an int, and a missing or negative flag reads back as
 * FLAG_INVALID.
 */
package com.zenlator.library.entity;

import android.os.Bundle;

public class EntityRecord extends EntityBundle {

    public static final int FLAG_INVALID = -1;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ADDED = 1;
    public static final int FLAG_DELETED = 2;

    private static final String KEY_CODE = "code";
    private static final String KEY_CURRENTPAGE = "currentpage";
    private static final String KEY_DATALIST = "datalist";
    private static final String KEY_MSG = "msg";
    private static final String KEY_ORDERSORT = "ordersort";
    private static final String KEY_PAGEINFO = "pageinfo";
    private static final String KEY_PAGESIZE = "pagesize";
    private static final String KEY_TOTALCOUNT = "totalcount";
    private static final String KEY_TOTALPAGE = "totalpage";

    private static final String KEY_RECORDFLAG = "recordflag";
    private static final String KEY_RECORDNO = "recordno";
    private static final String KEY_RECORDTIME = "recordtime";
    private static final String KEY_REMARK = "remark";
    private static final String KEY_USERNO = "userno";


    public EntityRecord() {
        super();
    }

    public EntityRecord(byte[] data) {
        super(data);
    }

    public EntityRecord(byte[] data, int byteOrder) {
        super(data, byteOrder);
    }

    public EntityRecord(Bundle data) {
        super(data);
    }

    /**
     * initialize runs before fromString so every key already has its default when the text is
     * applied.
     */
    public EntityRecord(String data) {
        super();
        initialize();
        this.fromString(data);
    }

    public String getCode() {
        return getString(KEY_CODE);
    }

    public long getCurrentPage() {
        return getLong(KEY_CURRENTPAGE);
    }

    public String getDataList() {
        return getString(KEY_DATALIST);
    }

    public String getMsg() {
        return getString(KEY_MSG);
    }

    public String getOrdreSort() {
        return getString(KEY_ORDERSORT);
    }

    public String getPageInfo() {
        return getString(KEY_PAGEINFO);
    }

    public long getPageSize() {
        return getLong(KEY_PAGESIZE);
    }

    /**
     * Reads the flag from its text form. Null or "" gives FLAG_INVALID, so a flag set negative
     * through setRecordFlag reads back that way. Other text goes through Integer.parseInt, so "2"
     * gives FLAG_DELETED and non-numeric text throws NumberFormatException.
     */
    public int getRecordFlag() {
        String data = getString(KEY_RECORDFLAG);
        if (data == null || data.equals("")) {
            return FLAG_INVALID;
        } else {
            return Integer.parseInt(data);
        }
    }

    public String getRecordNo() {
        return getString(KEY_RECORDNO);
    }

    public long getRecordTime() {
        return getLong(KEY_RECORDTIME);
    }

    public String getRemark() {
        return getString(KEY_REMARK);
    }

    public long getTotalCount() {
        return getLong(KEY_TOTALCOUNT);
    }

    public long getTotalPage() {
        return getLong(KEY_TOTALPAGE);
    }

    public String getUserNo() {
        return getString(KEY_USERNO);
    }

    public void setCode(String data) {
        setString(KEY_CODE, data);
    }

    public void setCurrentPage(long data) {
        setLong(KEY_CURRENTPAGE, data);
    }

    public void setDataList(String data) {
        setString(KEY_DATALIST, data);
    }

    public void setMsg(String data) {
        setString(KEY_MSG, data);
    }

    public void setOrderSort(String data) {
        setString(KEY_ORDERSORT, data);
    }

    public void setPageInfo(String data) {
        setString(KEY_PAGEINFO, data);
    }

    public void setPageSize(long data) {
        setLong(KEY_PAGESIZE, data);
    }

    /**
     * Any negative value, FLAG_INVALID included, stores null. Zero and above are stored as decimal
     * text, so FLAG_ADDED becomes "1".
     */
    public void setRecordFlag(int data) {
        if (data < 0) {
            setString(KEY_RECORDFLAG, null);
        } else {
            setString(KEY_RECORDFLAG, "" + data);
        }
    }

    public void setRecordNo(String data) {
        setString(KEY_RECORDNO, data);
    }

    public void setRecordTime(long data) {
        setLong(KEY_RECORDTIME, data);
    }

    public void setRemark(String data) {
        setString(KEY_REMARK, data);
    }

    public void setTotalCount(long data) {
        setLong(KEY_TOTALCOUNT, data);
    }

    public void setTotalPage(long data) {
        setLong(KEY_TOTALPAGE, data);
    }

    public void setUserNo(String data) {
        setString(KEY_USERNO, data);
    }

    /**
     * Writes the empty value for each key: "" for strings, 0 for longs, and FLAG_NONE for the
     * flag, which is stored as "0".
     */
    protected void initialize() {
        this.setCode("");
        this.setCurrentPage(0);
        this.setDataList("");
        this.setMsg("");
        this.setOrderSort("");
        this.setPageInfo("");
        this.setPageSize(0);
        this.setTotalCount(0);
        this.setTotalPage(0);

        this.setRecordFlag(FLAG_NONE);
        this.setRecordNo("");
        this.setRecordTime(0);
        this.setRemark("");
        this.setUserNo("");
    }
}
