/*
 * Turns one FileInputSplit into key/record pairs for a mapper. init picks a parser and opens the
 * file, then hasNext and next walk the parser's records behind one leading marker pair. init must
 * run before the other methods, and close releases the stream that init opened. The protected
 * fields are shared with GeoSplitReader, which fills them from a layer instead of a file.
 */
package com.qualara.ae.m3r.input;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.datarecord.Record;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.classloading.ClassLoadingUtils;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * Reads the records of one file through its parser: the parser class of the read settings, else
 * the parser registered for the file's extension. As RecordChannelReader does, the first pair is
 * a fake key (position -1, no value) that tells the mapper its branch.
 */
public class FileSplitReader implements RecordReader<RecordKeyWritable, BinRecord> {
	/**
	 * Stays null when a subclass fills the iterator without opening a file, which is why close
	 * checks it.
	 */
	private InputStream in;
	protected Iterator<Record> it;
	protected String location;
	protected String branch;
	/**
	 * Position of the next pair: -1 before the marker pair, then 0, 1, 2 and so on for the records
	 * in order.
	 */
	protected int index;
	/**
	 * Set once the iterator has run out; getProgress reports only 0 or 1, never a fraction.
	 */
	private boolean done;

	@Override
	public void init(InputSplit inputSplit, TaskContext ctx) {
		FileLocInfo file = ((FileInputSplit) inputSplit).getFile();
		location = file.getPath().asUri();
		branch = file.getBranch();
		FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
		if (file.getUser() != null)
			fs = fs.createWithUser(file.getUser());
		Properties props = new Properties();
		props.putAll(file.getReadProps());
		// The read settings may carry nested Properties under "parser"; a "class" entry there
		// names the parser to build and takes precedence over the extension lookup.
		Properties parserInfo = (Properties) props.get("parser");
		String parserClass = parserInfo != null ? parserInfo.getProperty("class") : null;
		Parser parser;
		if (parserClass != null) {
			parser = ClassLoadingUtils.makeInstance(Parser.class, parserClass);
		} else {
			String last = file.getPath().lastPart();
			// The extension is the text after the last dot: "data.csv" gives "csv", while "README"
			// (no dot) gives "README", since lastIndexOf returns -1.
			parser = ServiceRegistrar.get().getService(IODataService.class)
					.createParser(last.substring(last.lastIndexOf('.') + 1));
		}
		if (parser == null)
			throw new IllegalStateException("No parser for " + location);
		in = fs.readFile(file.getPath());
		parser.init(in, props);
		it = parser.iterator();
		index = -1;
	}

	@Override
	public boolean hasNext() {
		// Always true at index -1, so even a file with no records yields the marker pair.
		return index == -1 || it.hasNext();
	}

	@Override
	public Pair<RecordKeyWritable, BinRecord> next() {
		// The marker pair does not consume the iterator: for records a and b the pairs are (-1,
		// null), (0, a), (1, b).
		BinRecord r = index == -1 ? null : new BinRecord(it.next());
		Pair<RecordKeyWritable, BinRecord> pair = new Pair<RecordKeyWritable, BinRecord>(
				new RecordKeyWritable(index, location, branch), r);
		index++;
		done = !it.hasNext();
		return pair;
	}

	@Override
	public float getProgress() {
		return done ? 1f : 0f;
	}

	@Override
	public void close() throws IOException {
		if (in != null)
			in.close();
	}
}
