/*
 * Mirrors a nested topic reply: the topic has a status and a first message, the message has an
 * author, and the author has a primary group; each level keeps only the values read here and
 * offers getters only.
 */
package in.nic.eci.cs.models;

/**
 * One support topic.
 */
public class SupportDetailResponse {

    private String id;

    private String title;

    /**
     * False when the reply leaves the flag out.
     */
    private boolean hasNew;

    private Status status;

    /**
     * Nested objects are null when absent, so a chain such as getFirstMessage().getAuthor() needs
     * a null check at each step.
     */
    private FirstMessage firstMessage;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public Status getStatus() {
        return status;
    }

    public FirstMessage getFirstMessage() {
        return firstMessage;
    }

    public static class Status {

        private String internalName;

        public String getInternalName() {
            return internalName;
        }
    }

    public static class FirstMessage {

        private String content;

        private Author author;

        public String getContent() {
            return content;
        }

        public Author getAuthor() {
            return author;
        }
    }

    /**
     * Separate from NewsDetailResponse.Author, which keeps only a name.
     */
    public static class Author {

        private String name;

        private String photoUrl;

        private PrimaryGroup primaryGroup;

        public String getName() {
            return name;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public PrimaryGroup getPrimaryGroup() {
            return primaryGroup;
        }
    }

    public static class PrimaryGroup {

        private String name;

        public String getName() {
            return name;
        }
    }
}
