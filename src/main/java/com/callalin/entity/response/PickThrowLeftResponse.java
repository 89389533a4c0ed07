package com.callalin.entity.response;

import java.io.Serializable;

/**
 * The bottles left to pick and to throw today.
 */
public class PickThrowLeftResponse implements Serializable {
    private int pickLeftTime;
    private int throwLeftTime;

    public int getPickLeftTime() {
        return pickLeftTime;
    }

    public int getThrowLeftTime() {
        return throwLeftTime;
    }
}
