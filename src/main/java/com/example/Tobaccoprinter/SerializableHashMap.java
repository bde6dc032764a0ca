package com.example.Tobaccoprinter;

import java.io.Serializable;
import java.util.HashMap;

/** Carries a HashMap across an Intent (the Excel import's sheet names and headers). */
public class SerializableHashMap implements Serializable {
    private HashMap<String, Object> map;

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }
}
