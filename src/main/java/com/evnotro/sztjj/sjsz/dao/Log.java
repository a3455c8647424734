package com.evnotro.sztjj.sjsz.dao;

/**
 * Entity mapped to table LOG (log entries; only the key).
 * Written by hand in the form greenDAO 1.3.7's generator produces.
 */
public class Log {

    private Long id;

    public Log() {
    }

    public Log(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
