package com.qualara.ae.orchestrator.director;

import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.orchestrator.director.locs.DirFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.DataModelFileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.utilities.control.ResumeReadable;
import com.qualara.utilities.control.ResumeWritable;
import com.qualara.utilities.format.FormatReader;
import com.qualara.utilities.format.FormatWriter;
import com.qualara.utilities.io.RuntimeIOException;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * State of the director runner
 */
public class DirectorRunnerState implements ResumeReadable, ResumeWritable, FormatReader<DataInput>, FormatWriter<DataOutput> {
	private static Logger log = Logger.getLogger(DirectorRunnerState.class);
	
	/**
	 * The current iteration index
	 */
	private int iterationCount;	

	/**
	 * The results for each iteration index
	 */
	private Map<Integer, ExecutionResults> iterationResultsMap;
	
	
	/**
	 * LinkedHashMap keeps insertion order, so write emits entries in the order they were put.
	 */
	public DirectorRunnerState(){
		iterationCount = 0;
		iterationResultsMap = new LinkedHashMap<Integer,ExecutionResults>();
	}
	
	/**
	 * @return the last saved iteration.
	 */
	public int getIterationCount() {
		return iterationCount;
	}

	/**
	 * Increment iteration count
	 */
	public void incrementIterationCount() {
		this.iterationCount++;
	}

	public ExecutionResults getIterationResults(Integer key) {
		return iterationResultsMap.get(key);
	}

	public void putIterationResults(Integer key, ExecutionResults value) {
		iterationResultsMap.put(key, value);
	}

	@Override
	public void write(DataOutput format) {
		//Persist status
		try {
			// The layout is the iteration count, the entry count, then for each entry its key, its
			// item count and each LocInfo (its kind, then its content). read must consume the fields in exactly this order.
			format.writeInt(iterationCount);
			format.writeInt(iterationResultsMap.size());
			for(Map.Entry<Integer, ExecutionResults> entry : iterationResultsMap.entrySet()){
				format.writeInt(entry.getKey());
				ExecutionResults execResults = entry.getValue();
				format.writeInt(execResults.getNumberOfItems());
				for(LocInfo locInfo : execResults){
					// The kind comes first, so read rebuilds data files and data models as such.
					format.writeUTF(locInfo instanceof DataModelFileLocInfo ? "dm" : locInfo instanceof DirFileLocInfo ? "dir" : "file");
					locInfo.write(format);
				}
			}				
		} catch (Exception e) {
			throw new RuntimeException(e);
		}			
	}

	@Override
	public void read(DataInput format) {
		//Restore status
		try {
			// Fills a fresh map and assigns the fields only after the whole stream has been
			// parsed, so a failed read leaves the previous state in place.
			Map<Integer, ExecutionResults> rm = new LinkedHashMap<Integer,ExecutionResults>();
			int count = format.readInt();
			int mapSize = format.readInt();
			for(int i=0; i<mapSize; i++) {
				int entryId = format.readInt();
				int locInfoSize = format.readInt();
				List<LocInfo> locs = new ArrayList<>();
				for(int j=0; j<locInfoSize; j++) {
					// A data model stays a data model and a director data file a data file (without
					// its in-memory result); any other location is restored as a FileLocInfo.
					String kind = format.readUTF();
					FileLocInfo flc = kind.equals("dm") ? new DataModelFileLocInfo() : new FileLocInfo();
					flc.read(format);
					locs.add(kind.equals("dir") ? new DirFileLocInfo(flc, null) : flc);
				}
				rm.put(entryId, new ExecutionResults(locs));
			}
			//Set 
			this.iterationCount = count;
			this.iterationResultsMap = rm;
		} catch (Exception e) {
			throw new RuntimeIOException(e);
		}		
	}

	@Override
	public FormatWriter<DataOutput> getResumeWriter() { 
		// The state serves as its own resume reader and writer.
		return this;
	}

	@Override
	public FormatReader<DataInput> getResumeReader() { 
		return this;
	}
}
