/*
 * Loads the user roles as a list, deserializing the data stream with Gson into UserRole objects.
 */
package com.quadarix.mapssdk;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

final class UserRoleProvider extends MPAsyncDataLoader<List<UserRole>> {

    UserRoleProvider() {
        super("userroles", true);
    }

    @Override
    protected List<UserRole> parse(InputStream input) {
        return read(input, new TypeToken<List<UserRole>>() {}.getType());
    }
}
