package com.qualara.ae.orchestrator.resume;

/**
 * Gives the store of resume states.
 */
public interface ResumeService {

    ResumeStore getResumeStore();
}
