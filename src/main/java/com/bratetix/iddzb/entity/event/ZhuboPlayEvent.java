package com.bratetix.iddzb.entity.event;

import java.io.Serializable;

/**
 * A viewer picked one of the anchor's play items (PlayListResponse.Item); confirm is set once the
 * viewer confirms the request, which then goes to the room server.
 */
public class ZhuboPlayEvent implements Serializable {
    private boolean confirm;
    private String id;
    private String name;
    private String intr;
    private String balance;

    public ZhuboPlayEvent() {
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntr() {
        return intr;
    }

    public void setIntr(String intr) {
        this.intr = intr;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
