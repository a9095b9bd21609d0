package com.qualara.utilities.control;

import com.qualara.utilities.format.FormatReader;

import java.io.DataInput;

/**
 * State that can be read back from a stored resume point.
 */
public interface ResumeReadable {

    FormatReader<DataInput> getResumeReader();
}
