/*
 * Holds a signed-in member's details, parsed from JSON through Gson's SerializedName mapping: the
 * keys ac, district, mobile_number and name fill the fs_team_* fields, and the class also carries
 * what ECIResponse holds. Most accessors pass values through unchanged. Two getters transform what
 * they return: getToken adds a "Bearer " prefix and getRandom_key Base64-decodes the stored value,
 * so neither getter hands back what its setter received.
 */
package in.nic.eci.cs.models;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

public class Member extends ECIResponse {



    @SerializedName("ac")
    private String fs_team_ac_id;

    @SerializedName("district")
    private String fs_team_district_id;

    private String id;

    @SerializedName("mobile_number")
    private String fs_team_mobile;

    @SerializedName("name")
    private String fs_team_name;

    /**
     * Starts as an empty string, not null, so getToken returns "Bearer " rather than "Bearer null"
     * before any token is set.
     */
    private String token = "";

    private String random_key;

    private String fs_user_pin;

    public String getFs_team_ac_id() {
        return fs_team_ac_id;
    }

    public void setFs_team_ac_id(String fs_team_ac_id) {
        this.fs_team_ac_id = fs_team_ac_id;
    }

    public String getFs_team_district_id() {
        return fs_team_district_id;
    }

    public void setFs_team_district_id(String fs_team_district_id) {
        this.fs_team_district_id = fs_team_district_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFs_team_mobile() {
        return fs_team_mobile;
    }

    public void setFs_team_mobile(String fs_team_mobile) {
        this.fs_team_mobile = fs_team_mobile;
    }

    public String getFs_team_name() {
        return fs_team_name;
    }

    public void setFs_team_name(String fs_team_name) {
        this.fs_team_name = fs_team_name;
    }

    /**
     * Returns a value ready for an Authorization header; pass only the raw token to setToken, or
     * the prefix appears twice.
     */
    public String getToken() {
        return "Bearer " + token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFs_user_pin() {
        return fs_user_pin;
    }

    public void setFs_user_pin(String fs_user_pin) {
        this.fs_user_pin = fs_user_pin;
    }


    /**
     * Decodes on every call using Base64.DEFAULT and the platform default charset; the field keeps
     * the encoded text exactly as setRandom_key stored it.
     */
    public String getRandom_key() {
        return new String(Base64.decode(random_key, Base64.DEFAULT));
    }

    public void setRandom_key(String random_key) {
        this.random_key = random_key;
    }
}
