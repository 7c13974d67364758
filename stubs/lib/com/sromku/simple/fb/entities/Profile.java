// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): a user's profile and
// the properties requested with it.
package com.sromku.simple.fb.entities;

import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Profile {
    private final String id;
    private final String name;
    private final String email;
    private final String picture;

    /**
     * Made by SimpleFacebook from the signed-in account.
     */
    public Profile(String id, String name, String email, String picture) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The picture's URL, or null when no picture was requested.
     */
    public String getPicture() {
        return picture;
    }

    /**
     * The profile fields to request; a picture field carries its size and type.
     */
    public static class Properties {
        private final Map<String, PictureAttributes> fields;

        private Properties(Map<String, PictureAttributes> fields) {
            this.fields = Collections.unmodifiableMap(fields);
        }

        /**
         * The attributes the named field was requested with, or null.
         */
        public PictureAttributes getAttributes(String field) {
            return fields.get(field);
        }

        public boolean contains(String field) {
            return fields.containsKey(field);
        }

        public static class Builder {
            private final Map<String, PictureAttributes> fields = new LinkedHashMap<>();

            public Builder add(String field) {
                fields.put(field, null);
                return this;
            }

            public Builder add(String field, PictureAttributes attributes) {
                fields.put(field, attributes);
                return this;
            }

            public Properties build() {
                return new Properties(new LinkedHashMap<>(fields));
            }
        }
    }
}
