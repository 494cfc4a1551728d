/*
 * A team entry with its id, name and flying latitude and longitude, all kept as strings, so
 * callers parse the coordinates themselves.
 */
package in.nic.eci.cs.models;

public class FstItem {

    private String fs_team_id;

    private String fs_team_name;

    private String flying_latitude;

    private String flying_longitude;

    public String getFs_team_id() {
        return fs_team_id;
    }

    public String getFs_team_name() {
        return fs_team_name;
    }

    public String getFlying_latitude() {
        return flying_latitude;
    }

    public String getFlying_longitude() {
        return flying_longitude;
    }
}
