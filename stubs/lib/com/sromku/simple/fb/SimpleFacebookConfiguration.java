// Stand-in for the Simple-Facebook library (com.sromku.simple.fb, not served): the app id and the
// permissions that logins ask for.
package com.sromku.simple.fb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds an immutable app id and permission list; permissions default to empty and are copied at
 * build time.
 */
public class SimpleFacebookConfiguration {
    final String appId;
    final List<Permission> permissions;

    private SimpleFacebookConfiguration(Builder builder) {
        appId = builder.appId;
        permissions = Collections.unmodifiableList(new ArrayList<>(builder.permissions));
    }

    public static class Builder {
        private String appId;
        private List<Permission> permissions = Collections.emptyList();

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            this.permissions = Arrays.asList(permissions);
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
