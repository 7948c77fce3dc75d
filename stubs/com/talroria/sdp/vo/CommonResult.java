package com.talroria.sdp.vo;

/**
 * Stand-in for the SDP SDK's framed controller reply (not the maker's code). result "100" is success.
 */
public class CommonResult {
    private String result;
    private String command;
    private String content;

    public String getResult() { return result; }
    public void setResult(String result) { this.result = result; }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
