package com.qualara.ae.taskparallel.job.input;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.m3r.input.FileInputSplit;
import com.qualara.ae.mapreduce.common.input.rec.RecordKeyWritable;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;
import com.qualara.mapreduce.Pair;
import com.qualara.mapreduce.binaries.BinRecord;
import com.qualara.mapreduce.input.InputSplit;
import com.qualara.mapreduce.input.RecordReader;
import com.qualara.mapreduce.task.TaskContext;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the instructions of a task-parallel job. The instructions file holds one instruction per
 * line; a split (a byte range of the file) reads the lines that start inside it, so a line
 * crossing the end of a split belongs to that split and not to the next. Each instruction comes
 * as a one-field record (the line's text).
 */
public class InstructionsRecordReader implements RecordReader<RecordKeyWritable, BinRecord> {
    private InputStream in;
    private String location;
    private String branch;
    private long pos;
    private long start;
    private long end;
    private int index;
    private String line;

    @Override
    public void init(InputSplit split, TaskContext context) {
        FileInputSplit fileSplit = (FileInputSplit) split;
        FileLocInfo file = fileSplit.getFile();
        location = file.getPath().asUri();
        branch = file.getBranch();
        start = fileSplit.getStart();
        end = start + fileSplit.getSplitSize();
        FileSystemProvider fs = ServiceRegistrar.get().getService(FileSystemProvider.class);
        if (file.getUser() != null)
            fs = fs.createWithUser(file.getUser());
        try {
            in = new BufferedInputStream(fs.readFile(file.getPath()));
            pos = 0;
            if (start > 0) {
                // The line that began before the split is the previous split's.
                skip(start - 1);
                readLine();
            }
            line = pos < end ? readLine() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void skip(long n) throws IOException {
        while (pos < n) {
            long s = in.skip(n - pos);
            if (s <= 0)
                break;
            pos += s;
        }
    }

    /** The next line without its end, or null at the end of the file. */
    private String readLine() throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            pos++;
            if (b == '\n')
                return buf.toString(StandardCharsets.UTF_8);
            buf.write(b);
        }
        return buf.size() > 0 ? buf.toString(StandardCharsets.UTF_8) : null;
    }

    @Override
    public boolean hasNext() {
        return line != null;
    }

    @Override
    public Pair<RecordKeyWritable, BinRecord> next() {
        final DataVal instruction = new StringVal(line);
        Pair<RecordKeyWritable, BinRecord> pair = new Pair<RecordKeyWritable, BinRecord>(
                new RecordKeyWritable(index++, location, branch), new BinRecord(new Record() {
                    public DataVal getField(int pos) {
                        return instruction;
                    }

                    public int getNumFields() {
                        return 1;
                    }
                }));
        try {
            line = pos < end ? readLine() : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return pair;
    }

    @Override
    public float getProgress() {
        return end <= start ? 1f : Math.min(1f, (pos - start) / (float) (end - start));
    }

    @Override
    public void close() throws IOException {
        if (in != null)
            in.close();
    }
}
