/*
 * Carries one incident between screens by value: the fields are filled from the incidents reply,
 * written to a Parcel by writeToParcel and rebuilt by the Parcel constructor through CREATOR. Only
 * gps_distance can change after creation, through its setter; every other field is read-only.
 */
package in.nic.eci.cs.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One incident. It travels to PostsActivity as the "ISSUE" extra; gps_distance is set on the
 * client from the distance to the unit.
 */
public class IncidentResponse implements Parcelable {

    /**
     * Fields keep their JSON names so a reply maps onto them by name; the id and the counts are
     * numbers, while times and coordinates stay strings as sent.
     */
    private long incident_id;
    private String status;
    private String category;
    private String created_at;
    private String updated_at;
    private String assigned_at;
    private String media_url;
    private String location_lat;
    private String location_long;
    private String gps_location;
    private String location;
    /**
     * Zero until setGps_distance is called; it is parcelled like the other fields, so the
     * receiving screen sees the value set here.
     */
    private int gps_distance;
    private String highlighted_by;
    private String highlighted_at;
    private String highlights;
    private int highlight_count;
    private String description;
    private String complaint_squad_reply;
    private String complaint_ro_reply;
    private String complaint_ro_reply_internal;
    private String complaint_ro_upload_file;
    private String complaint_reply_upload_file;
    private String monitor_reply;
    private String monitor_upload_file;
    private String complaint_by;

    public IncidentResponse() {
    }

    /**
     * Reads the fields in exactly the order and with the same long, int and string types that
     * writeToParcel writes them; adding, removing or reordering a field on one side only shifts
     * every later value into the wrong field.
     */
    protected IncidentResponse(Parcel in) {
        incident_id = in.readLong();
        status = in.readString();
        category = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        assigned_at = in.readString();
        media_url = in.readString();
        location_lat = in.readString();
        location_long = in.readString();
        gps_location = in.readString();
        location = in.readString();
        gps_distance = in.readInt();
        highlighted_by = in.readString();
        highlighted_at = in.readString();
        highlights = in.readString();
        highlight_count = in.readInt();
        description = in.readString();
        complaint_squad_reply = in.readString();
        complaint_ro_reply = in.readString();
        complaint_ro_reply_internal = in.readString();
        complaint_ro_upload_file = in.readString();
        complaint_reply_upload_file = in.readString();
        monitor_reply = in.readString();
        monitor_upload_file = in.readString();
        complaint_by = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild the object from a Parcel;
     * without it, reading the extra back fails.
     */
    public static final Creator<IncidentResponse> CREATOR = new Creator<IncidentResponse>() {
        @Override
        public IncidentResponse createFromParcel(Parcel in) {
            return new IncidentResponse(in);
        }

        @Override
        public IncidentResponse[] newArray(int size) {
            return new IncidentResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: incident_id first, then the strings and the two
        // ints at positions the Parcel constructor must match. Null strings are written and read
        // back as null.
        dest.writeLong(incident_id);
        dest.writeString(status);
        dest.writeString(category);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(assigned_at);
        dest.writeString(media_url);
        dest.writeString(location_lat);
        dest.writeString(location_long);
        dest.writeString(gps_location);
        dest.writeString(location);
        dest.writeInt(gps_distance);
        dest.writeString(highlighted_by);
        dest.writeString(highlighted_at);
        dest.writeString(highlights);
        dest.writeInt(highlight_count);
        dest.writeString(description);
        dest.writeString(complaint_squad_reply);
        dest.writeString(complaint_ro_reply);
        dest.writeString(complaint_ro_reply_internal);
        dest.writeString(complaint_ro_upload_file);
        dest.writeString(complaint_reply_upload_file);
        dest.writeString(monitor_reply);
        dest.writeString(monitor_upload_file);
        dest.writeString(complaint_by);
    }

    /**
     * A long, so ids beyond int range survive; searchItem in Utility matches on it.
     */
    public long getIncident_id() {
        return incident_id;
    }

    public String getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getAssigned_at() {
        return assigned_at;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getLocation_lat() {
        return location_lat;
    }

    public String getLocation_long() {
        return location_long;
    }

    public String getGps_location() {
        return gps_location;
    }

    public String getLocation() {
        return location;
    }

    public int getGps_distance() {
        return gps_distance;
    }

    /**
     * The one setter: stores the distance the client worked out after the object was parsed.
     */
    public void setGps_distance(int gps_distance) {
        this.gps_distance = gps_distance;
    }

    public String getHighlighted_by() {
        return highlighted_by;
    }

    public String getHighlighted_at() {
        return highlighted_at;
    }

    public String getHighlights() {
        return highlights;
    }

    /**
     * Zero when the reply leaves the count out.
     */
    public int getHighlight_count() {
        return highlight_count;
    }

    public String getDescription() {
        return description;
    }

    public String getComplaint_squad_reply() {
        return complaint_squad_reply;
    }

    public String getComplaint_ro_reply() {
        return complaint_ro_reply;
    }

    public String getComplaint_ro_reply_internal() {
        return complaint_ro_reply_internal;
    }

    public String getComplaint_ro_upload_file() {
        return complaint_ro_upload_file;
    }

    public String getComplaint_reply_upload_file() {
        return complaint_reply_upload_file;
    }

    public String getMonitor_reply() {
        return monitor_reply;
    }

    public String getMonitor_upload_file() {
        return monitor_upload_file;
    }

    public String getComplaint_by() {
        return complaint_by;
    }
}
