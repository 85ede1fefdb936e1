package com.smarthome.udp.model;

/**
 * Header fields and JSON text of one server reply.
 */
public class Resultudpmodel {
    private int len;
    private int seq;
    private int cmd;
    private String json;

    public void setLen(int len) {
        this.len = len;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
