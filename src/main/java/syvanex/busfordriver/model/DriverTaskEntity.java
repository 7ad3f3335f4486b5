/*
 * Holds one driving task as read-only data: fields have no setters and each getter returns its
 * field unchanged.
 */
package syvanex.busfordriver.model;

import java.io.Serializable;

/**
 * One driving task. taskdate is the departure time ("yyyy-MM-dd HH:mm:ss"), flag "2" means
 * departed, type is 1 commute, 2 custom made, 3 chartered.
 */
public class DriverTaskEntity implements Serializable {
    private String id;
    private String linename;
    private String startpoint_name;
    private String endpoint_name;
    private String taskdate;
    /**
     * Seat counts are ints, so a missing value reads as 0, not null.
     */
    private int maxseat;
    private int restseat;
    private String miles;
    private String name;
    private String vehicle_no_code;
    private String vehicle_no_col;
    private String taskstarttime;
    private String taskendtime;
    private String belong2groupname;
    /**
     * A string, so it must be compared with equals against "2", not with ==.
     */
    private String flag;
    /**
     * An int, unlike flag, so it is compared with == against 1, 2 or 3.
     */
    private int type;

    public String getId() {
        return id;
    }

    public String getLinename() {
        return linename;
    }

    public String getStartpoint_name() {
        return startpoint_name;
    }

    public String getEndpoint_name() {
        return endpoint_name;
    }

    public String getTaskdate() {
        return taskdate;
    }

    public int getMaxseat() {
        return maxseat;
    }

    public int getRestseat() {
        return restseat;
    }

    public String getMiles() {
        return miles;
    }

    public String getName() {
        return name;
    }

    public String getVehicle_no_code() {
        return vehicle_no_code;
    }

    public String getVehicle_no_col() {
        return vehicle_no_col;
    }

    public String getTaskstarttime() {
        return taskstarttime;
    }

    public String getTaskendtime() {
        return taskendtime;
    }

    public String getBelong2groupname() {
        return belong2groupname;
    }

    public String getFlag() {
        return flag;
    }

    public int getType() {
        return type;
    }
}
