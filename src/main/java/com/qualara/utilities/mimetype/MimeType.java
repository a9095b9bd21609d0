package com.qualara.utilities.mimetype;

/** The MIME types of the data and container formats the server reads and writes. */
public enum MimeType {
    APPLICATION_VND_SPSS_DATA_BIN("application/vnd.spss.data.bin"),
    APPLICATION_VND_SPSS_HDS_BIN("application/vnd.spss.hds.bin"),
    APPLICATION_VND_SPSS_VDS_BIN("application/vnd.spss.vds.bin"),
    APPLICATION_VND_SPSS_CONTAINER("application/vnd.spss.container"),
    APPLICATION_VND_HADOOP_SEQUENCE_FILE("application/vnd.hadoop.sequence-file"),
    TEXT_CSV("text/csv");

    private final String mimeType;

    private MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
