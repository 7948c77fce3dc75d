package com.talroria.sdp.method;

import com.talroria.sdp.vo.DataCenter;

import java.util.List;

/**
 * Stand-in for the SDP SDK's session state (not the maker's code).
 */
public class ExecutionMethod {
    private static ExecutionMethod instance;

    /** true while the app itself closes the connection */
    public boolean LOGIN_OUT = false;
    public boolean isSpareAuth = false;
    /** the user's password must be changed before going on */
    public boolean pwdstate = false;
    /** a package to launch once the VPN is up */
    public String openPackageName;
    public String goldBankExpireTime;
    /** the data centres of the last connection (reply 1000) */
    public List<DataCenter> dataCenters;
    public String username;
    public String phonenumber;
    private String scanResult;

    public static synchronized ExecutionMethod getInstance() {
        if (instance == null) {
            instance = new ExecutionMethod();
        }
        return instance;
    }

    /** A fresh process: the host clears the session between runs. */
    public static synchronized void reset() {
        instance = null;
    }

    /** the password digest SecurityUtil.getEncryptString makes */
    public String getMethod() {
        return "SHA-256";
    }

    /** VPN mode; the stand-in has no socks proxy mode */
    public boolean isSocks() {
        return false;
    }

    public String getUsername() {
        return username;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getScanResult() {
        return scanResult;
    }

    public void setScanResult(String scanResult) {
        this.scanResult = scanResult;
    }
}
