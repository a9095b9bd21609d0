package com.qualara.ae.client;

/**
 * Files outside the projects, by native path, as an ApiStub hands them out.
 */
public interface NativeFileApi {
}
