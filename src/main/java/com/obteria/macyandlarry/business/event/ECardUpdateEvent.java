/*
 * Serializable holder that carries one StudentCardInfo, set through setCardInfo and read back
 * through getCardInfo, with no logic of its own.
 */
package com.obteria.macyandlarry.business.event;

import com.obteria.macyandlarry.entity.StudentCardInfo;

import java.io.Serializable;

public class ECardUpdateEvent implements Serializable {
    StudentCardInfo cardInfo;

    public StudentCardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(StudentCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }
}
