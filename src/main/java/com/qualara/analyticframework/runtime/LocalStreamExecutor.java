/*
 * build makes every channel once and is called by both getOutputs and executeAndTerminate; they
 * share the channels map and the outputs it fills. executeAndTerminate drains the channels no
 * component reads from and reports data models, records of output nodes and progress to whichever
 * listener interfaces the context's listener implements. Closeable channels are then closed in
 * terminate. cancel only sets a flag that the loops check between channels and between records.
 */
package com.qualara.analyticframework.runtime;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.dataconverter.DataConverter;
import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.listeners.CancelListener;
import com.qualara.analyticframework.api.listeners.DataModelListener;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.analyticframework.api.listeners.ProgressListener;
import com.qualara.analyticframework.api.listeners.RecordListener;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.api.pull.CacheableRecordChannelWrapper;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.api.stream.DataConnections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.componenttype.MultiDataPass;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.Record;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs an execution stream in this process: each component, in stream order, takes the record
 * channel of the component its data comes from (or the application's input for a start node,
 * several channels as one: see {@link #union}) and gives its own. Channels are pulled: running the
 * stream drains the channels of the components whose data goes nowhere else (those giving to the
 * application among them), which pulls every record through the chain.
 */
public class LocalStreamExecutor extends StreamExecutor {

    private final ExecutionStream stream;
    private final ExecutionContext context;
    private final ComponentProvider provider;
    /**
     * The channel of each component by id, in stream order; that order drives draining and
     * progress, and a value is null when a component gives no channel.
     */
    private final Map<String, RecordChannel> channels = new LinkedHashMap<String, RecordChannel>();
    /**
     * Null until build has run, which is how build knows it has nothing left to do.
     */
    private IdMapping<ComponentOutput> outputs;
    /**
     * Volatile because cancel may come from another thread while the loops read it.
     */
    private volatile boolean canceled;

    public LocalStreamExecutor(ExecutionStream stream, ExecutionContext context, ComponentProvider provider) {
        this.stream = stream;
        this.context = context;
        this.provider = provider;
    }

    /** Makes the channel of every component, once. */
    private synchronized void build() {
        // Because build is synchronized, getOutputs and executeAndTerminate called at once still
        // build only once.
        if (outputs != null) {
            return;
        }
        DataConnections connections = stream.getDataConnections();
        // Maps each target to its source; when several edges end at one component, the last one
        // listed wins. Edges to the application are left out because it is not a component.
        Map<String, String> from = new HashMap<String, String>();
        for (Tuple2<String, String> edge : connections.getConnections()) {
            if (!DataConnections.APPLICATION.equals(edge._2())) {
                from.put(edge._2(), edge._1());
            }
        }
        for (StreamComponent sc : stream.getComponents()) {
            RecordChannel input = null;
            String source = from.get(sc.getId());
            if (source != null) {
                // The source's channel exists only if the source came earlier in the stream;
                // otherwise the component gets null input, as a first step does.
                input = channels.get(source);
            } else if (stream.getApplicationInputData() != null && stream.getApplicationInputData().getItem(sc.getId()) != null) {
                Traversable<RecordChannel> in = stream.getApplicationInputData().getItem(sc.getId()).build();
                List<RecordChannel> all = new ArrayList<RecordChannel>();
                while (in.hasNext()) {
                    all.add(in.next());
                }
                // No channel gives null input, one channel is passed as it is, and two or more are
                // read as one through union.
                input = all.isEmpty() ? null : all.size() == 1 ? all.get(0) : union(all);
            }
            AnalyticComponent component = provider == null ? null : provider.getComponent(sc.getModuleId(), sc.getComponentId());
            if (component == null) {
                throw new LocException(ApplicationCode.ANALYTIC_EXECUTION_FAILED_WITH_REASON,
                        "No component " + sc.getModuleId() + "/" + sc.getComponentId());
            }
            // A component that reads its input more than once gets it through a cache.
            if (component instanceof MultiDataPass && input != null && !(input instanceof CacheableRecordChannelWrapper)) {
                // An input that is already cacheable is not wrapped again, and a null input has
                // nothing to cache.
                input = new CacheableRecordChannelWrapper(input);
            }
            // The channel is stored for the components after it and for draining.
            channels.put(sc.getId(), component.execute(input, sc.getParameters(), context));
        }
        Map<String, ComponentOutput> outs = new LinkedHashMap<String, ComponentOutput>();
        for (String id : connections.getOutputNodes()) {
            // Every output node gets an output, even when its channel is null; see output for what
            // that gives.
            outs.put(id, output(id, channels.get(id)));
        }
        outputs = new IdMapping<ComponentOutput>(outs);
    }

    /**
     * The records of the channels (e.g. a task's shared data and its instruction), one channel after
     * the other, under one data model holding the fields of them all by name; a record's value of a
     * field its channel has not is null.
     */
    private static RecordChannel union(final List<RecordChannel> all) {
        // Fields are deduplicated by name in channel order, so the first channel with a name
        // decides that field's storage and structure. Channels with fields (id, x) and (id, y)
        // give id, x, y.
        final List<Field> fields = new ArrayList<Field>();
        final Set<String> names = new HashSet<String>();
        for (RecordChannel c : all) {
            // A channel without a data model adds no fields, and every field of its records reads
            // as null.
            for (Field f : c.getDataModel() == null ? new Fields() : c.getDataModel().getFields()) {
                if (names.add(f.getName())) {
                    fields.add(f);
                }
            }
        }
        final DataModel dm = new DataModel().withFields(fields.toArray(new Field[0]));
        return new RecordChannel() {
            public String getName() {
                // union is only called with two or more channels, so the first one exists.
                return all.get(0).getName();
            }

            public DataModel getDataModel() {
                return dm;
            }

            public RecordIterator<Record> getRecordIterator() {
                return new RecordIterator<Record>() {
                    private int next;
                    private RecordIterator<? extends Record> current;
                    private int[] positions;

                    public boolean hasNext() {
                        while (current == null || !current.hasNext()) {
                            if (next == all.size()) {
                                return false;
                            }
                            RecordChannel c = all.get(next++);
                            // Rebuilt at each change of channel: position i holds where union
                            // field i sits in this channel, and -1 for every field when the
                            // channel has no data model.
                            positions = new int[fields.size()];
                            for (int i = 0; i < positions.length; i++) {
                                positions[i] = c.getDataModel() == null ? -1
                                        : c.getDataModel().getFields().getFieldPos(fields.get(i).getName());
                            }
                            current = c.getRecordIterator();
                        }
                        return true;
                    }

                    public Record next() {
                        // Moves current on to a channel that has records before reading.
                        hasNext();
                        final Record r = current.next();
                        // Captured per record, so a record keeps its own channel's positions after
                        // the iterator moves on to the next channel.
                        final int[] p = positions;
                        return new Record() {
                            public DataVal getField(int pos) {
                                // A negative position gives a null built from the union field's
                                // storage and structure instead of reading the underlying record.
                                return p[pos] < 0 ? DataConverter.makeNull(fields.get(pos).getStorage(), fields.get(pos).getStructure())
                                        : r.getField(p[pos]);
                            }

                            public int getNumFields() {
                                return p.length;
                            }
                        };
                    }
                };
            }
        };
    }

    private ComponentOutput output(final String id, final RecordChannel channel) {
        return new ComponentOutput() {
            public Traversable<RecordChannel> getRecordChannels() {
                return new Traversable<RecordChannel>() {
                    // Starts as given when the channel is null, so that case yields no channels;
                    // otherwise each Traversable hands out the channel once.
                    private boolean given = channel == null;

                    public boolean hasNext() {
                        return !given;
                    }

                    public RecordChannel next() {
                        given = true;
                        return channel;
                    }
                };
            }

            public ContainerChannel getContainerChannel() {
                return null;
            }

            public EmptyChannel getEmptyChannel() {
                // compute drains the channel, and its records reach a RecordListener because this
                // id is an output node.
                return channel == null ? null : new EmptyChannel() {
                    public void compute() {
                        drain(id, channel);
                    }
                };
            }
        };
    }

    @Override
    public void executeAndTerminate() {
        try {
            build();
            ExecutionListener listener = context.getExecutionListener();
            // Maps each source to its target. A channel whose id is a key here is pulled by the
            // component it feeds, so only channels missing from this map are drained.
            Map<String, String> feeds = new HashMap<String, String>();
            for (Tuple2<String, String> edge : stream.getDataConnections().getConnections()) {
                if (!DataConnections.APPLICATION.equals(edge._2())) {
                    feeds.put(edge._1(), edge._2());
                }
            }
            int n = 0;
            for (Map.Entry<String, RecordChannel> e : channels.entrySet()) {
                // Null channels, and every channel after a cancel, are skipped but still counted
                // for progress.
                if (!feeds.containsKey(e.getKey()) && e.getValue() != null && !canceled) {
                    if (listener instanceof DataModelListener && e.getValue().getDataModel() != null) {
                        ((DataModelListener) listener).onDataModel(e.getKey(), e.getValue().getName(), e.getValue().getDataModel());
                    }
                    drain(e.getKey(), e.getValue());
                }
                // Progress counts every component: with four channels it reports 0.25, 0.5, 0.75
                // and 1.
                if (listener instanceof ProgressListener) {
                    ((ProgressListener) listener).onProgress(++n / (float) channels.size());
                }
            }
            if (canceled && listener instanceof CancelListener) {
                ((CancelListener) listener).onCancel();
            }
        } finally {
            // Runs even when build or a listener throws, so closeable channels are closed either
            // way.
            terminate();
        }
    }

    private void drain(String id, RecordChannel channel) {
        ExecutionListener listener = context.getExecutionListener();
        // Only output nodes report records; other terminal channels are drained only to pull
        // records through their chain.
        boolean toApplication = stream.getDataConnections().getOutputNodes().contains(id);
        RecordIterator<? extends Record> it = channel.getRecordIterator();
        // The flag is checked before each record, so a cancel stops the drain after the record
        // being read.
        while (!canceled && it.hasNext()) {
            Record r = it.next();
            if (toApplication && listener instanceof RecordListener) {
                ((RecordListener) listener).onRecord(id, channel.getName(), r);
            }
        }
    }

    @Override
    public IdMapping<ComponentOutput> getOutputs() {
        // Builds on first use, so outputs can be asked for before executeAndTerminate or without
        // it.
        build();
        return outputs;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    /** Closes the channels that hold resources. */
    @Override
    public void terminate() {
        // Closes in stream order; before build the map is empty and nothing is closed. The first
        // IOException is rethrown unchecked, and the channels after it are left open.
        for (RecordChannel c : channels.values()) {
            if (c instanceof java.io.Closeable) {
                try {
                    ((java.io.Closeable) c).close();
                } catch (java.io.IOException e) {
                    throw new com.qualara.utilities.io.RuntimeIOException(e);
                }
            }
        }
    }
}
