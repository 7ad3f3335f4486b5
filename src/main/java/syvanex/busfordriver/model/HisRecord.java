package syvanex.busfordriver.model;

import java.io.Serializable;

/**
 * One complaint of the driver, with the dispatcher's reply when there is one.
 */
public class HisRecord implements Serializable {
    private String content;
    private String jointime;
    private String recontent;
    private String rejointime;

    public String getContent() {
        return content;
    }

    public String getJointime() {
        return jointime;
    }

    public String getRecontent() {
        return recontent;
    }

    public String getRejointime() {
        return rejointime;
    }
}
