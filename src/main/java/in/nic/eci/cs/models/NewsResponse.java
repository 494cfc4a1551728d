/*
 * Wraps the entry list found under the reply's results key.
 */
package in.nic.eci.cs.models;

import java.util.List;

public class NewsResponse {

    private List<NewsDetailResponse> results;

    public List<NewsDetailResponse> getResults() {
        return results;
    }
}
