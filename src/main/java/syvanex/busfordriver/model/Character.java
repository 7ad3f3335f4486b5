package syvanex.busfordriver.model;

import java.io.Serializable;

/**
 * One page of the looping picture pager: the address of its picture.
 */
public class Character implements Serializable {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
