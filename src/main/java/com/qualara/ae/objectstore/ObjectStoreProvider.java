package com.qualara.ae.objectstore;

import com.qualara.ae.security.User;

/**
 * Hands out object stores acting for a user.
 */
public interface ObjectStoreProvider {

    ObjectStore getObjectStore(User user);
}
