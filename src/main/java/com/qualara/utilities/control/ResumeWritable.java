package com.qualara.utilities.control;

import com.qualara.utilities.format.FormatWriter;

import java.io.DataOutput;

/**
 * State that can be stored as a resume point.
 */
public interface ResumeWritable {

    FormatWriter<DataOutput> getResumeWriter();
}
