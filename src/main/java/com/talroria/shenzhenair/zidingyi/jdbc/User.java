/*
 * Holds one row's id, username, sex and address; the fields have no accessors here and are only
 * read by toString.
 */
package com.talroria.shenzhenair.zidingyi.jdbc;

/**
 * t_user表的一行
 */
public class User {
    private Integer id;
    private String username;
    private String sex;
    private String address;

    @Override
    public String toString() {
        return "User{id=" + id + ", username='" + username + "', sex='" + sex + "', address='" + address + "'}";
    }
}
