/*
 * Maps one entry with its file and screenshot lists and a nested category and author; every field
 * is read-only once the reply is parsed.
 */
package in.nic.eci.cs.models;

import java.util.List;

/**
 * One article or download of the news and downloads replies.
 */
public class NewsDetailResponse {

    /**
     * Integer rather than int, so an entry without an id gives null instead of 0.
     */
    private Integer id;

    private String title;

    private String date;

    private String image;

    private String description;

    /**
     * Missing flags and counts read as false and 0.
     */
    private boolean hidden;

    /**
     * Either list is null, not empty, when the reply leaves it out.
     */
    private List<FileType> files;

    private List<FileType> screenshots;

    private Category category;

    private Author author;

    private int comments;

    private int views;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public boolean getHidden() {
        return hidden;
    }

    public List<FileType> getFiles() {
        return files;
    }

    public List<FileType> getScreenshots() {
        return screenshots;
    }

    public Category getCategory() {
        return category;
    }

    public Author getAuthor() {
        return author;
    }

    public int getComments() {
        return comments;
    }

    public int getViews() {
        return views;
    }

    /**
     * Only the id is kept from the nested category object.
     */
    public static class Category {

        private Integer id;

        public Integer getId() {
            return id;
        }
    }

    /**
     * Only the author's name is kept.
     */
    public static class Author {

        private String name;

        public String getName() {
            return name;
        }
    }
}
