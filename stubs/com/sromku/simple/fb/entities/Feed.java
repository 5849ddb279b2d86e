/* Stand-in for Simple Facebook's Feed: a wall post (message, link with name, description and picture). */
package com.sromku.simple.fb.entities;

public class Feed {

    private final String message;
    private final String name;
    private final String link;
    private final String description;
    private final String picture;

    private Feed(Builder builder) {
        message = builder.message;
        name = builder.name;
        link = builder.link;
        description = builder.description;
        picture = builder.picture;
    }

    public static class Builder {

        private String message;
        private String name;
        private String link;
        private String description;
        private String picture;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPicture(String picture) {
            this.picture = picture;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
