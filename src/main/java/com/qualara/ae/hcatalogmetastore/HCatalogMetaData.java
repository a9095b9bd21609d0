/*
 * Reads Hive metastore catalog data for the caller: database and table listings filtered by a
 * per-user authorizer, single-table metadata, a serialized HCatalog schema, and a connectivity
 * check. Each constructor fills one shared HiveConf with the metastore URIs, SASL flag and
 * Kerberos principal. Every public operation then opens its own metastore client under the user's
 * identity and closes it in a finally block. Table kinds come from the table's serializer class
 * name, which selects a parameter processor from a static map. Every metastore failure reaches the
 * caller as a LocException.
 */
package com.qualara.ae.hcatalogmetastore;

import com.qualara.ae.filesystem.FileSystemAuth;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsOutputStream;
import com.qualara.ae.hadoopcommon.ConfigLocator;
import com.qualara.ae.hcatalogcommon.HCatalogAuthenticator;
import com.qualara.ae.hcatalogcommon.HCatalogProperty;
import com.qualara.ae.hcatalogcommon.HCatalogUtils;
import com.qualara.ae.hcatalogmetastore.authorization.HiveAuthorizer;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.services.DatabaseMetaService;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.metastore.HiveMetaStoreClient;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.NoSuchObjectException;
import org.apache.hadoop.hive.metastore.api.SerDeInfo;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hive.hcatalog.common.HCatUtil;
import org.apache.hive.hcatalog.data.schema.HCatSchema;
import org.apache.hive.hcatalog.data.schema.HCatSchemaUtils;
import org.apache.hive.hcatalog.data.transfer.DataTransferFactory;
import org.apache.hive.hcatalog.data.transfer.HCatWriter;
import org.apache.hive.hcatalog.data.transfer.WriteEntity;
import org.apache.hive.hcatalog.data.transfer.WriterContext;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class fetches metadata and table information from HIVE/HCatalog Meta Store.
 */
public class HCatalogMetaData implements DatabaseMetaService.MetaBuilder
{

  private static final Logger log = Logger.getLogger(HCatalogMetaData.class);

  /**
   * Groups serializer class names by storage kind; a constant can list several names, so more than
   * one library maps to the same kind.
   */
  public enum TableType
  {
    unknown("__UNKNOWN__"),xml(
            "com.ibm.spss.hive.serde2.xml.XmlSerDe"), hbase("org.apache.hadoop.hive.hbase.HBaseSerDe"), accumulo("org.apache.accumulo.storagehandler.AccumuloSerde",
            "org.apache.hadoop.hive.accumulo.serde.AccumuloSerDe"), oracle("com.ibm.spss.hcatalog.oracle.kv.OracleKVSerDe",
            "org.vilcek.hive.kv.KVHiveSerDe"), mongo("com.mongodb.hadoop.hive.BSONSerDe"), cassandra(
            "org.apache.hadoop.hive.cassandra.serde.cql.CqlSerDe", "org.apache.hadoop.hive.cassandra.serde.CassandraColumnSerDe");

    private Set<String> serDes = new HashSet<>();

    private TableType(String... serDes)
    {
      for (String serDe : serDes)
      {
        this.serDes.add(serDe);
      }
    }

    /**
     * Uses an exact, case-sensitive match against the names passed to the constructor.
     */
    boolean accept(String serDe)
    {
      return serDes.contains(serDe);
    }
  }

  /**
   * Holds one processor per TableType constant, and all seven constants are registered, so lookups
   * with a result of getTableType never return null. A new constant without an entry here would
   * give a null processor; databasesInfo would then hit an exception for every table of that kind
   * and skip it.
   */
  private static final Map<TableType, TableParameterProcessor> PROCESSORS = new HashMap<>();

  static
  {
    PROCESSORS.put(TableType.unknown, new UnknownParameterProcessor());
    PROCESSORS.put(TableType.hbase, new UnknownParameterProcessor());
    PROCESSORS.put(TableType.accumulo, new UnknownParameterProcessor());
    PROCESSORS.put(TableType.oracle, new UnknownParameterProcessor());
    PROCESSORS.put(TableType.mongo, new UnknownParameterProcessor());
    PROCESSORS.put(TableType.cassandra, new UnknownParameterProcessor());
    PROCESSORS.put(TableType.xml, new UnknownParameterProcessor());

  }

  /**
   * Shared by every client this instance opens, by the authorizer and by the write context, so
   * setHiveConf must have run before any connection is made.
   */
  private HiveConf hiveConf = new HiveConf();

  /**
   * Set only on the instance created inside build; when true, table entries keep just the
   * parent-key property instead of all processor properties.
   */
  private boolean simple = false;

  /**
   * By default builder parameters come from the global config, then from the Hive component configuration.
   */
  public HCatalogMetaData()
  {
    // The local map starts empty, so each property name is looked up first in the global config
    // and then in the Hive component configuration. Names found in neither place are left out of
    // the map.
    Map<String, String> props = new HashMap<>();
    Map<String, String> configuration = ConfigurationLoader.load(ConfigLocator.Component.HIVE);
    for (String param : HCatalogProperty.getPropertyNames())
    {
      // get value from local property map
      String value = props.get(param);
      if (StringUtils.isEmpty(value))
      {
        //get value from global config
        value = Config.getString(param);
        if (!StringUtils.isEmpty(value))
        {
          props.put(param, value);
        }
        else
        {
          //get value from Hive component configuration
          value = configuration.get(param);
          if (!StringUtils.isEmpty(value))
          {
            props.put(param, value);
          }
        }
      }
    }
    setHiveConf(toProperties(props));
  }

  /**
   * Turns local metastore mode off before copying values, so connections go to the configured
   * remote URIs rather than an embedded store.
   */
  private void setHiveConf(Properties properties)
  {
    // reset local mode
    HCatalogProperty.LOCAL.setBoolean(hiveConf, false);

    // set other properties
    String uris = HCatalogProperty.URIS.getString(properties);
    String sasl = HCatalogProperty.SASL_ENABLED.getString(properties);
    String principal = HCatalogProperty.KERBEROS_PRINCIPAL.getString(properties);
    HCatalogProperty.URIS.setStrings(hiveConf, uris);
    HCatalogProperty.SASL_ENABLED.setBoolean(hiveConf, sasl);
    HCatalogProperty.KERBEROS_PRINCIPAL.setStrings(hiveConf, principal);
  }

  /**
   * Builder parameters comes from properties
   * 
   * @param properties
   */
  public HCatalogMetaData(Properties properties)
  {
    setHiveConf(properties);
  }

  /**
   * Builder parameters comes from map
   * 
   * @param map
   */
  public HCatalogMetaData(Map<String, String> map)
  {
    this(toProperties(map));
  }

  /**
   * A null map gives an empty Properties object, so the constructors that call this still run
   * setHiveConf.
   */
  private static Properties toProperties(Map<String, String> map)
  {
    Properties properties = new Properties();
    if (map != null)
    {
      properties.putAll(map);
    }
    return properties;
  }

  /**
   * Validate connectivity by just fetching a database information.
   */
  public void ping()
  {
    HiveMetaStoreClient hiveMetastoreClient = null;
    try
    {
      // Passing null as the user means no particular user identity is given to the authenticator.
      hiveMetastoreClient = getHiveMetaStoreClient(null);
      // Fetching the "default" database is enough to prove the URIs, SASL and principal settings
      // lead to a reachable metastore.
      hiveMetastoreClient.getDatabase("default");
    }
    catch (Throwable e)
    {
      if (log.isEnabledFor(Level.ERROR)) log.error("Cannot fetch database information:", e);
      throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_ACCESS_HCATALOG), e);
    }
    finally
    {
      close(hiveMetastoreClient);
    }
  }

  /**
   * Gather information about all the databases in HCatalog, authorize the user and return the information from HCatalog for the objects the user is
   * allowed to access.
   * 
   * @param user
   * @return A list of databases and the tables in each database the user is allowed to access
   */
  private Collection<DatabaseMetaService.Database> databasesInfo(final User user)
  {
    HiveMetaStoreClient hiveMetastoreClient = null;
    try
    {
      final List<DatabaseMetaService.Database> res = new ArrayList<>();
      hiveMetastoreClient = getHiveMetaStoreClient(user);
      // The authorizer gets the same HiveConf and user, so its checks are made against the
      // metastore that supplies the tables.
      final HiveAuthorizer authorizer = new HiveAuthorizer(hiveConf, user);

      List<String> databases = getAllDatabases(hiveMetastoreClient, user);
      for (final String database : databases)
      {
        final Map<String, String> dp = new HashMap<>();
        dp.put("name", database);
        // A failure here is not caught per table, so it aborts the whole listing through the outer
        // catch.
        final List<String> tables = hiveMetastoreClient.getAllTables(database);
        final List<DatabaseMetaService.Table> tlist = new ArrayList<>();
        for (final String table : tables)
        {
          try
          {
            Map<String, String> tableProp = new HashMap<>();

            final org.apache.hadoop.hive.metastore.api.Table tableMetadata = hiveMetastoreClient.getTable(database, table);

            // Tables the user may not access are dropped silently; they do not appear in the
            // result and are not logged.
            if (authorizer.authorize(tableMetadata))
            {
              tableProp.put("name", table);

              StorageDescriptor storageDescriptor = tableMetadata.getSd();
              SerDeInfo serdeInfo = storageDescriptor.getSerdeInfo();
              // For example, an XML serializer class name yields "xml" as the type property, and
              // an empty or unmatched name yields "unknown".
              TableType tableType = getTableType(serdeInfo);
              tableProp.put("type", tableType.toString());
              TableParameterProcessor processor = PROCESSORS.get(tableType);
              Map<String, String> props = processor.extractProperties(tableMetadata);

              if (simple)
              {
                String parentKey = "kv.parent.key";
                String key = props.get(parentKey);
                if (key != null)
                {
                  tableProp.put(parentKey, key);
                }
              }
              else
              {
                tableProp.putAll(props);
              }

              tlist.add(new DatabaseMetaService.Table()
              {
                public Map<String, String> getProperties()
                {
                  return tableProp;
                }
              });
            }
          }
          // tables that cannot be read are skipped
          catch (Exception e)
          {
            if (log.isEnabledFor(Level.INFO))
            {
              log.info("Cannot access Hive table " + database + "." + table + ": " + e.getMessage());
            }
          }
        }
        // A database entry is added even when its table list ends up empty, so databases with no
        // authorized tables still appear.
        res.add(new DatabaseMetaService.Database()
        {
          public Map<String, String> getProperties()
          {
            return dp;
          }

          public Collection<DatabaseMetaService.Table> getTables()
          {
            return tlist;
          }
        });
      }
      return res;
    }
    catch (Throwable e)
    {
      if (log.isEnabledFor(Level.ERROR)) log.error("Cannot fetch database information:", e);
      throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_ACCESS_HCATALOG), e);
    }
    finally
    {
      close(hiveMetastoreClient);
    }
  }

  /**
   * @return true if the hive meta store uris have been set, false otherwise.
   */
  private boolean isConfigured()
  {
    return HCatalogProperty.URIS.getString(hiveConf) != null;
  }

  private void close(HiveMetaStoreClient hiveMetastoreClient)
  {
    if (hiveMetastoreClient != null) hiveMetastoreClient.close();
  }

  /**
   * Falls back to unknown when the SerDe info is null, its library name is empty, or no constant
   * lists that exact name; otherwise the first matching constant in declaration order wins.
   */
  private TableType getTableType(SerDeInfo serDeInfo)
  {
    TableType tableType = TableType.unknown;
    if (serDeInfo != null)
    {
      String serializationLib = serDeInfo.getSerializationLib();
      if (!StringUtils.isEmpty(serializationLib))
      {
        for (TableType value : TableType.values())
        {
          if (value.accept(serializationLib))
          {
            tableType = value;
            break;
          }
        }
      }
    }
    return tableType;
  }

  /**
   * 
   * @param databaseName
   * @param tableName
   * @param user
   * @return meta data for the specified table for the given user
   */
  public TableMetaData getTableMetaData(String databaseName, String tableName, User user)
  {
    HiveMetaStoreClient hiveMetastoreClient = null;

    try
    {
      // An empty database name means the default database, matching the name that
      // getCanonicalTableName puts in error messages.
      if (StringUtils.isEmpty(databaseName))
      {
        databaseName = "default";
      }
      hiveMetastoreClient = getHiveMetaStoreClient(user);
      Table table = hiveMetastoreClient.getTable(databaseName, tableName);
      StorageDescriptor storageDescriptor = table.getSd();
      SerDeInfo serdeInfo = storageDescriptor.getSerdeInfo();
      String location = storageDescriptor.getLocation();
      Map<String, String> serDeParameters = serdeInfo.getParameters();
      Map<String, String> tableParameters = table.getParameters();

      TableType tableType = getTableType(serdeInfo);
      // The column schema comes from a separate metastore call, while partition keys come from the
      // table object already fetched.
      List<FieldSchema> schema = hiveMetastoreClient.getSchema(databaseName, tableName);
      List<FieldSchema> partitions = table.getPartitionKeys();
      return new TableMetaData().withTableParameters(tableParameters).withSerDeParameters(serDeParameters).withSchema(schema).withPartitions(partitions)
              .withTableType(tableType).withLocation(location).withTable(table);
    }
    catch (NoSuchObjectException e)
    {
      throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_FIND_HCATALOG_TABLE, getCanonicalTableName(databaseName, tableName)), e);
    }
    catch (Exception e)
    {
      throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_ACCESS_HCATALOG), e);
    }
    finally
    {
      close(hiveMetastoreClient);
    }

  }

  /**
   * The client is built inside the authenticator callback so the connection is opened under the
   * given user's identity. The caller owns the returned client and must close it, as every public
   * method here does in its finally block.
   */
  private HiveMetaStoreClient getHiveMetaStoreClient(User user)
  {
    final HiveConf conf = this.hiveConf;
    FileSystemAuth fileSystemAuth = HCatalogAuthenticator.getInstance().getFileSystemAuthenticator(hiveConf);
    return fileSystemAuth.auth(user, new FileSystemAuth.Callback<HiveMetaStoreClient>()
    {
      @Override
      public HiveMetaStoreClient call()
      {
        try
        {
          return new HiveMetaStoreClient(conf);
        }
        catch (MetaException e)
        {
          // A MetaException while connecting is rethrown as the unchecked LocException with the
          // same access-failure message used elsewhere.
          throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_ACCESS_HCATALOG), e);
        }
      }
    });
  }

  /**
   * Runs the database listing inside the same authenticator callback used to open the client, so
   * the call is made for the given user.
   */
  private List<String> getAllDatabases(HiveMetaStoreClient hiveMetastoreClient, User user)
  {
    FileSystemAuth fileSystemAuth = HCatalogAuthenticator.getInstance().getFileSystemAuthenticator(hiveConf);
    return fileSystemAuth.auth(user, new FileSystemAuth.Callback<List<String>>()
    {
      @Override
      public List<String> call()
      {
        try
        {
          return hiveMetastoreClient.getAllDatabases();
        }
        catch (MetaException e)
        {
          throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_ACCESS_HCATALOG), e);
        }
      }
    });
  }

  /**
   * For example, a null or empty database with table "sales" gives "default.sales".
   */
  private static String getCanonicalTableName(String database, String table)
  {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(StringUtils.isEmpty(database) ? "default" : database).append('.').append(table);
    return stringBuilder.toString();
  }

  /**
   * @return Return a collection of all databases' metadata together with authorized tables' metadata of the given user
   */
  public Collection<DatabaseMetaService.Database> build(Map<String, String> props, User user)
  {
    // Works on a new instance rather than this one, so the simple flag and connection settings of
    // one call do not leak into another. A null map, or a map without the URIs key, falls back to
    // the global and Hive component configuration.
    HCatalogMetaData meta = props == null || props.get(HCatalogProperty.URIS.getPropertyName()) == null ? new HCatalogMetaData() : new HCatalogMetaData(
            props);
    String simple = props != null ? props.get("hive.simple.meta") : null;
    // Only a case-insensitive "true" turns simple mode on; any other value, or no value, keeps the
    // full property set.
    if (simple != null && simple.equalsIgnoreCase("true"))
    {
      meta.simple = true;
    }
    return meta.databasesInfo(user);
  }

  /**
   * @return Return true if the meta store uris are configured, otherwise returns false
   */
  public boolean isConfigured(Map<String, String> props)
  {
    // Unlike build, this falls back to the default configuration only for a null or empty map; a
    // non-empty map without URIs is used as given and reports false.
    HCatalogMetaData meta = props == null || props.isEmpty() ? new HCatalogMetaData() : new HCatalogMetaData(props);
    return meta.isConfigured();
  }

  /**
   * Prepares the write context before reading the schema, so a writer context file exists at the
   * given path whenever a schema string is returned. Table metadata failures, already
   * LocExceptions, are wrapped again here.
   */
  public String getHCatSchema(String databaseName, String tableName, User user, Map<String, String> partitionValues, Path wrieCxtPath)
  {
    try
    {
      prepareWriteContext(databaseName, tableName, user, partitionValues, wrieCxtPath);
      TableMetaData tableMetaData = getTableMetaData(databaseName, tableName, user);
      // Converts the metastore column list into an HCatalog schema, which is then serialized to a
      // string for the caller.
      HCatSchema hCatSchema = HCatSchemaUtils.getHCatSchema(tableMetaData.getSchema());
      return HCatUtil.serialize(hCatSchema);
    }
    catch (Exception e)
    {
      throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_ACCESS_HCATALOG), e);
    }
  }

  private void prepareWriteContext(String databaseName, String tableName, User user, Map<String, String> partitionValues, Path wrieCxtPath)
  {
    FileSystemProvider provider =
            ((FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class)).createWithUser(user);
    FsOutputStream fos = null;
    try
    {
      // An existing file is reused as is, so the writer context is prepared only once per path.
      if (provider.exists(wrieCxtPath)) return;

      WriteEntity.Builder builder = new WriteEntity.Builder();
      WriteEntity entity =
              builder.withDatabase(databaseName).withTable(tableName).withPartition(partitionValues).build();
      Map<String, String> config = new HashMap<>();
      // Copies this instance's Hive settings into the writer's configuration so the writer talks
      // to the same metastore.
      HCatalogUtils.mergeConfiguration(hiveConf, config);
      HCatWriter writer = DataTransferFactory.getHCatWriter(entity, config);
      WriterContext ctx = writer.prepareWrite();
      fos = provider.createFile(wrieCxtPath, true);
      // Uses Java object serialization, so whatever reads the file must deserialize it as a
      // WriterContext.
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(ctx);
      // Flushing before closing the file stream pushes any bytes still held in the object stream
      // into the file; the object stream itself is never closed.
      oos.flush();
      fos.close();
    }
    catch (Exception e)
    {
      throw new LocException(new LocMsg(HCatalogMetastoreMessages.CANNOT_ACCESS_HCATALOG), e);
    }
    finally
    {
      // Closes the file stream when an earlier step throws after the file has been created.
      IOUtils.close(fos);
    }
  }
}
