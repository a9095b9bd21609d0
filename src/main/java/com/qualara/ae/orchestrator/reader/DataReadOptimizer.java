package com.qualara.ae.orchestrator.reader;

/**
 * Optimises reads of one kind of location; registered by location class and name.
 */
public interface DataReadOptimizer {
}
