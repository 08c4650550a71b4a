// Stand-in for the Facebook SDK (com.facebook): not Facebook's. The signed-in user's token, with the
// permissions that the login granted; LoginManager sets and forgets the current one.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken current;

    private final Set<String> permissions;

    public AccessToken(Set<String> permissions) {
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return false;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
