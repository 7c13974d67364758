// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): a post to publish on
// the user's feed.
package com.sromku.simple.fb.entities;

public class Feed {
    private final String caption;
    private final String link;

    private Feed(Builder builder) {
        caption = builder.caption;
        link = builder.link;
    }

    public static class Builder {
        private String caption;
        private String link;

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
