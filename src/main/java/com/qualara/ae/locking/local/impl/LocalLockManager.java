package com.qualara.ae.locking.local.impl;

import com.qualara.ae.locking.LockManager;

/**
 * The in-process lock manager.
 */
public class LocalLockManager implements LockManager {
}
