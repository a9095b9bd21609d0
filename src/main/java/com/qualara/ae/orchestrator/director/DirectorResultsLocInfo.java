package com.qualara.ae.orchestrator.director;

import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.datamodel.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The location a director shell reports: the results of its execution plan, read back by the
 * director runner for the director's post-analysis, and the output data model the shell computed
 * before the run, if any.
 */
public class DirectorResultsLocInfo extends LocInfo {

	private DirectorExecutionResults results;
	private DataModel preComputedOutputDataModel;

	private DirectorResultsLocInfo() {
		super("director-results");
	}

	public DirectorResultsLocInfo(DirectorExecutionResults results) {
		this(results, null);
	}

	public DirectorResultsLocInfo(DirectorExecutionResults results, DataModel preComputedOutputDataModel) {
		this();
		this.results = results;
		this.preComputedOutputDataModel = preComputedOutputDataModel;
	}

	/**
	 * The results of both, first then second; the first's precomputed data model wins.
	 */
	public DirectorResultsLocInfo(DirectorResultsLocInfo first, DirectorResultsLocInfo second) {
		this();
		List<DirectorExecutionResults.Result> all = new ArrayList<DirectorExecutionResults.Result>(first.results.getResults());
		all.addAll(second.results.getResults());
		this.results = new DirectorExecutionResults(all);
		this.preComputedOutputDataModel = first.preComputedOutputDataModel != null ? first.preComputedOutputDataModel
				: second.preComputedOutputDataModel;
	}

	/**
	 * The results of previous (none when null) followed by result.
	 */
	public DirectorResultsLocInfo(DirectorResultsLocInfo previous, DirectorExecutionResults.Result result) {
		this();
		List<DirectorExecutionResults.Result> all = new ArrayList<DirectorExecutionResults.Result>();
		if (previous != null) {
			all.addAll(previous.results.getResults());
			this.preComputedOutputDataModel = previous.preComputedOutputDataModel;
		}
		all.add(result);
		this.results = new DirectorExecutionResults(all);
	}

	@Override
	protected LocInfo build() {
		return new DirectorResultsLocInfo();
	}

	@Override
	protected void copyFrom(LocInfo other) {
		super.copyFrom(other);
		if (other instanceof DirectorResultsLocInfo) {
			results = ((DirectorResultsLocInfo) other).results;
			preComputedOutputDataModel = ((DirectorResultsLocInfo) other).preComputedOutputDataModel;
		}
	}

	public DirectorExecutionResults getResults() {
		return results;
	}

	public DataModel getPreComputedOutputDataModel() {
		return preComputedOutputDataModel;
	}

	@Override
	public String toString() {
		return "DirectorResultsLocInfo " + results;
	}
}
