package com.qualara.ae.locking;

/**
 * The lock manager service. Its presence tells other parts that locking is available.
 */
public interface LockManager {
}
