/*
 * Turns each combination of branch records from a map-side join split into at most one joined
 * record. init maps every field of the joined data model to a branch and a position, and reads the
 * join criteria from numbered properties. map then lazily filters the input through join, which
 * drops combinations whose criteria fail. The surviving records are either drained straight to the
 * output, or run through the mapper stream when "execution.xml.mapper" is set. The branch order in
 * "@branches" gives the indices that fromBranch and criteria share.
 */
package com.qualara.ae.mapreduce.join;

import com.qualara.ae.mapreduce.common.MapReduceTask;
import com.qualara.ae.mapreduce.common.io.PropertyUtils;
import com.qualara.ae.mapreduce.common.join.mapside.JoinRecordsValue;
import com.qualara.analyticframework.api.pull.CustomRecordChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Binary;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.task.Emitter;
import com.qualara.mapreduce.task.PollMap;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Takes the combinations of branch records the map-side join reader gives (one record per
 * branch), keeps those whose join fields are equal and not null, and makes each one record of the
 * joined data model ("input.data.model.join"). The joined records run through the
 * post-operations ("execution.xml.mapper") when there are any, and are written to the output.
 */
public class JoinMapper extends MapReduceTask<Binary, BinRecord, Binary, BinRecord>
		implements PollMap<Binary, Binary, Binary, BinRecord> {

	private String[] branches;

	private DataModel joinedModel;

	/** Per joined field: the branch it comes from and its position there. */
	private int[] fromBranch;

	/**
	 * Indexed like fromBranch: joined field i is field fromPos[i] of branch fromBranch[i].
	 */
	private int[] fromPos;

	/** Per criterion: left branch, left field position, right branch, right field position. */
	private List<int[]> criteria = new ArrayList<int[]>();

	public JoinMapper() {
		super(true);
	}

	@Override
	public void init(TaskContext context) {
		super.init(context);
		startEngine(context);
		branches = jobProperties.get("@branches").split(",");
		joinedModel = PropertyUtils.readFileDataModel(jobProperties, "input.data.model.join", fs);
		int n = joinedModel.getFields().getNumberOfFields();
		fromBranch = new int[n];
		fromPos = new int[n];
		DataModel[] models = new DataModel[branches.length];
		int next = 0;
		// A branch field claims joined slot next only when the joined model puts its name exactly
		// there, so slots are filled in branch order. Example: branches a(x,y) and b(z) with
		// joined model x,y,z give fromBranch {0,0,1} and fromPos {0,1,0}.
		for (int b = 0; b < branches.length; b++) {
			models[b] = PropertyUtils.readFileDataModel(jobProperties, "input.reducer.branch.dm." + branches[b], fs);
			int pos = 0;
			for (Field f : models[b].getFields()) {
				if (next < n && joinedModel.getFields().getFieldPos(f.getName()) == next) {
					fromBranch[next] = b;
					fromPos[next++] = pos;
				}
				pos++;
			}
		}
		// Criteria are numbered from 1 to "@join-size". The branch that has "@join-L-i-<branch>"
		// set gives the left side; if several do, the last one wins, and an unset side stays -1.
		// Example: "@join-L-1-a"=x and "@join-R-1-b"=z give {0,0,1,0}.
		int size = jobProperties.getInt("@join-size", 0);
		for (int i = 1; i <= size; i++) {
			int[] c = new int[] { -1, -1, -1, -1 };
			for (int b = 0; b < branches.length; b++) {
				String l = jobProperties.get("@join-L-" + i + "-" + branches[b]);
				String r = jobProperties.get("@join-R-" + i + "-" + branches[b]);
				if (l != null) {
					c[0] = b;
					c[1] = models[b].getFields().getFieldPos(l);
				}
				if (r != null) {
					c[2] = b;
					c[3] = models[b].getFields().getFieldPos(r);
				}
			}
			criteria.add(c);
		}
	}

	public void map(final Iterator<Tuple2<Binary, Binary>> input, Emitter<Binary, BinRecord> emitter) {
		// The emitter is stored on every call, before the channel or stream that writes the output
		// is built.
		outputEmitter = emitter;
		Iterator<Tuple2<Binary, BinRecord>> joined = new Iterator<Tuple2<Binary, BinRecord>>() {
			private Tuple2<Binary, BinRecord> next;

			// Pulls input pairs until one joins, buffering the result in next, so repeated hasNext
			// calls consume no extra input. Each joined record keeps the key of its input pair.
			public boolean hasNext() {
				while (next == null && input.hasNext()) {
					Tuple2<Binary, Binary> pair = input.next();
					Record r = join((JoinRecordsValue) pair._2());
					if (r != null) {
						next = new Tuple2<Binary, BinRecord>(pair._1(), new BinRecord(r));
					}
				}
				return next != null;
			}

			public Tuple2<Binary, BinRecord> next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				Tuple2<Binary, BinRecord> res = next;
				next = null;
				return res;
			}
		};
		// With no post-operation stream, the joined records go straight to the writing stream.
		if (jobProperties.get("execution.xml.mapper") == null) {
			drainChannel(makeDataChannel(joined, joinedModel, "join", false));
			return;
		}
		runStream(PropertyUtils.readFileExecutionStream(jobProperties, "execution.xml.mapper", fs), "Map", joined, joinedModel, "join");
	}

	/** The joined record of one combination, or null when its join fields differ or are null. */
	Record join(JoinRecordsValue value) {
		final Record[] recs = new Record[branches.length];
		for (int b = 0; b < branches.length; b++) {
			recs[b] = value.getValues().get(branches[b]);
			// A combination that lacks a record for any branch yields no joined record.
			if (recs[b] == null) {
				return null;
			}
		}
		for (int[] c : criteria) {
			DataVal l = recs[c[0]].getField(c[1]);
			DataVal r = recs[c[2]].getField(c[3]);
			// A null on either side rejects the combination, so two null join values never match.
			if (l.isNull() || r.isNull() || l.compareTo(r) != 0) {
				return null;
			}
		}
		final DataVal[] vals = new DataVal[fromBranch.length];
		for (int i = 0; i < vals.length; i++) {
			vals[i] = recs[fromBranch[i]].getField(fromPos[i]);
		}
		// A view over vals; getField outside 0..length-1 throws ArrayIndexOutOfBoundsException.
		return new Record() {
			public DataVal getField(int pos) {
				return vals[pos];
			}

			public int getNumFields() {
				return vals.length;
			}
		};
	}

	@Override
	protected void drainChannel(RecordChannel channel) {
		// Passes false to getWritingStream for a CustomRecordChannel and true for any other
		// channel, then executes the resulting executor and terminates it.
		getAFExecutor(getWritingStream(!(channel instanceof CustomRecordChannel), channel)).executeAndTerminate();
	}

	public void release() {
	}
}
