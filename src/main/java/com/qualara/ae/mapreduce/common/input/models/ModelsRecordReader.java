/*
 * Turns one ModelsInputSplit into a single record whose key is the split's key as Text and whose
 * value is the URIs of its paths as FileLocations.
 */
package com.qualara.ae.mapreduce.common.input.models;

import com.qualara.ae.mapreduce.common.input.Text;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.path.Path;

import java.util.ArrayList;
import java.util.List;

public class ModelsRecordReader implements RecordReader<Binary, Binary>{

	private ModelsInputSplit split;
	private int readCnt = 0;
	private Text key;
	private FileLocations value;
	
	@Override
	public void init(InputSplit inputSplit, TaskContext ctx) {
		split = (ModelsInputSplit) inputSplit;
	}

	// the split yields exactly one record
	@Override
	public boolean hasNext() {
		// The pair is built once, on the first call.
		if(readCnt == 0) {
			List<Path> paths = split.getPaths();
			String k = split.getKey();
			key = new Text(k);
			
			List<String> locs = new ArrayList<>();
			for(Path path : paths) {
				locs.add(path.asUri());
			}
			value = new FileLocations(locs);
		}
		// Every call advances the counter, so only the first call returns true; hasNext must be
		// called once before next, and a second hasNext call ends the input.
		readCnt++;
		return readCnt < 2; 
	}

	@Override
	public Pair<Binary, Binary> next() {
		// Returns the same key and value objects on every call.
		return new Pair<Binary, Binary>(key, value);
	}

	@Override
	public float getProgress() {
		// Progress jumps from 0 to 1 at the first hasNext call.
		return readCnt >= 1 ? 1.f : 0.f;
	}

	@Override
	public void close() {}

}
