/*
 * One file entry of a news item, holding only its url.
 */
package in.nic.eci.cs.models;

public class FileType {

    private String url;

    public String getUrl() {
        return url;
    }
}
