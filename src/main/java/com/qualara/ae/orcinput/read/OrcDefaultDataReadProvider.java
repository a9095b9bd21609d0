package com.qualara.ae.orcinput.read;

/**
 * The reader of ORC locations met without a data source of their own (e.g. the ORC files a Hive
 * query was exported to): read as an "orc" data source.
 */
public class OrcDefaultDataReadProvider extends OrcDataReadProvider {
}
