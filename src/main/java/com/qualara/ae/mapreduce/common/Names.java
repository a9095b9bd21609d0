package com.qualara.ae.mapreduce.common;

/**
 * Contains the names used by AS/MapReduce Implementation.
 * 
 */
public interface Names {

    /**
     * These values are the keys read from job properties or Config. Changing one breaks any job
     * whose properties use the old key.
     */
    String COMPONENT_FRAMEWORK_MAX_CACHE = "component.framework.max.cache";
    String COMPONENT_FRAMEWORK_MAX_THREADS = "component.framework.max.threads";
    String COMPONENT_FRAMEWORK_TEMP_PATH = "component.framework.temp.path";
    /**
     * MapReduceHelpers uses this as the Config fallback root, appending the OS folder and then the
     * ext, app or lib folder, e.g. "linux" then "lib_64".
     */
    String COMPONENT_FRAMEWORK_BIN_PATH = "component.framework.bin.path";
    String AF_IO_CACHE_SIZE = "af.io.cache.size";

    /**
     * Read from the job properties, where only its last path part is matched against cache files,
     * and from Config as the fallback path.
     */
    String ANALYTIC_FRAMEWORK_BIN_PATH = "af.components.path";

    /**
     * Job that has been started timestamp
     */
    String JOB_STARTED_TIMESTAMP = "jobstarter.timestamp";

    // Path configuration.
    String ROOT_FOLDER_PATH = "root.folder.path";
    String ROOT_EXECUTION_ID = "root.execution.id";
    /** Name of the property to retrieve the execution id from. */
    String EXECUTION_ID = "execution.id";

    /** Name of the property to retrieve the execution XML from (mapper-side) from. */
    String EXECUTION_XML_MAPPER = "execution.xml.mapper";

    /** Name of the property to retrieve the execution XML from (reducer-side) from. */
    String EXECUTION_XML_REDUCER = "execution.xml.reducer";

    /** Name of the property to retrieve the execution XML from (map-side execution) from. */
    String EXECUTION_XML_REDUCER_ME = "execution.xml.reducer.me";

    /** Location of the temp path to use by the MapReduce engine */
    String EXECUTION_TEMP_PATH = "execution.temp.path";

    /** Root location of the outputs of the execution */
    String EXECUTION_OUT_PATH = "execution.out.path";

    /** The context path to load when executing (could be null) */
    String CONTEXT_PATH = "context.path";

    // Engine parameters.
    String USER_NAME = "ae.user.name";
    String CONSUMER = "ae.consumer";
    String READ_BUFFER_SIZE = "read.buffer.size";
    String LOCALE = "ae.locale";

    /** list of input containers used to fill up the progress bar. */
    String INPUT_CONTAINERS = "input.containers";

    // Configuration parameter name.
    String SPLIT_TYPE = "split.type";
    String INPUT_DATA_MODEL = "input.data.model";
    String INPUT_DATA_MODEL_PROPERTY_GRAPH = "input.data.model.property.graph";
    String INPUT_DATA_MODEL_MAPPER = "input.data.model.mapper";
    String INPUT_DATA_MODEL_REDUCER = "input.data.model.reducer";

    /** mapper output data model */
    String OUTPUT_DATA_MODEL_MAPPER = "output.data.model.mapper";

    /** Data model augmented with scoring results */
    String SCORING_ADDED_DATA_MODEL = "scoring.added.data.model";

    String BRANCHES_IDS = "branches.ids";
    /**
     * These values end with a dot, and PARSER_DATA and PROPERTIES end with an underscore. Any key
     * built by appending to them depends on that trailing character.
     */
    String INPUT_MAPPER_BRANCH_DM = "input.mapper.branch.dm.";
    String INPUT_REDUCER_BRANCH_DM = "input.reducer.branch.dm.";

    String DATA_LOCATION = "STREAM_DATA";
    String OUTPUT_LOCATION = "output.location";

    String PRESERVE_NATURAL_ORDERING = "preserve.natural.ordering";

    String PARSER_DATA = "parser.data_";

    String PROPERTIES = "properties.data_";

    String PARSER = "parser";

    String DECOMPRESSOR = "decompressor";

    String CONVERTER = "converter";

    String RANDOM_SEED = "random.seed";

    /** The task id of the task currently executing */
    String TASK_ID = "task.id";

    /** Total blocks used for the data preparation/conversion */
    String TOTAL_BLOCKS = "total.blocks";

    String TOTAL_DATA_SIZE = "total.data.size";

    String MAX_MAP_PARALLEL_TASKS = "max.map.parallel.tasks";
    String MAX_REDUCE_PARALLEL_TASKS = "max.reduce.parallel.tasks";

    /** The name of the stream to use when creating a formatter pull stage */
    String OUTPUT_FORMATTER_STREAM = "output.formatter.stream";

    /** Name of the mapper execution */
    String MAPPER_EXECUTION_NAME = "mapper.execution.name";
    String REDUCER_EXECUTION_NAME = "reducer.execution.name";

    /**
     * Location of shared map data.
     */
    String MAPPER_SHARED_DATA_PATH = "mapper.shared.data.path";
    /**
     * Name of the folder used to store shared map data.
     */
    String MAPPER_SHARE_DATA_FOLDER = "mapSharedData";

    /**
     * Mapper and reducer shared-data keys come in parallel sets: path, id list, name and
     * component.
     */
    String MAPPER_SHARED_DATA_ID_CHANNEL_LIST = "mapper.shared.data.id.list";
    String MAPPER_SHARED_DATA_COMPONENT = "mapper.shared.data.component";
    String MAPPER_SHARED_DATA_NAME = "mapper.shared.data.name";

    String REDUCER_SHARED_DATA_PATH = "reducer.shared.data.path";
    /**
     * Name of the folder used to store shared reduce data.
     */
    String REDUCER_SHARE_DATA_FOLDER = "reduceSharedData";
    String REDUCER_SHARED_DATA_ID_CHANNEL_LIST = "reducer.shared.data.id.list";
    String REDUCER_SHARED_DATA_NAME = "reducer.shared.data.name";
    String REDUCER_SHARED_DATA_COMPONENT = "reducer.shared.data.component";
    String FORK_COMPONENT_ID = "fork.component.id";

    /** Record reader class to use */
    String RECORD_READER_CLASS = "record.reader.class";
    /** List of named file systems */
    String NAMED_FILE_SYSTEMS = "ae.named.file.systems";

    /** primary file system */
    String PRIMARY_FILE_SYSTEM = "ae.primary.file.system";

    String MAPPER_INPUT_SPLIT_FILE = "mapper.input.split.file";
    String MAPPER_INPUT_SPLIT_OFFSET = "mapper.input.split.offset";

    String READ_WRITE_INJECTOR_MIMETYPE = "read.write.injector.mimetype";
    String READ_WRITE_INJECTOR_COMPRESSOR_NAME = "read.write.injector.compressor.name";

    String SHARED_PATHS = "shared.paths";
}
