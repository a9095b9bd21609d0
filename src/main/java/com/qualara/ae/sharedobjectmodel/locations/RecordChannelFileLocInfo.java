/*
 * Pairs a file location's settings with an open record channel, so closing the location releases
 * that channel.
 */
package com.qualara.ae.sharedobjectmodel.locations;

import java.io.Closeable;
import com.qualara.utilities.io.RuntimeIOException;

import java.io.IOException;

import com.qualara.analyticframework.api.pull.RecordChannel;

/** A file location that is also open as a record channel; closing it closes the channel. */
public class RecordChannelFileLocInfo extends FileLocInfo implements Closeable {

    protected RecordChannel recordChannel;

    public RecordChannelFileLocInfo() {
    }

    public RecordChannelFileLocInfo(FileLocInfo file, RecordChannel recordChannel) {
        copyFrom(file);
        this.recordChannel = recordChannel;
    }

    @Override
    protected RecordChannelFileLocInfo build() {
        RecordChannelFileLocInfo c = new RecordChannelFileLocInfo();
        // The channel is set here because copyFrom does not carry it, so every copy holds, and can
        // close, the same channel.
        c.recordChannel = recordChannel;
        return c;
    }

    public RecordChannel getRecordChannel() {
        return recordChannel;
    }

    @Override
    public void close() {
        // A null channel, or one that is not Closeable, is left as it is, and an IOException is
        // wrapped because close() declares none.
        if (recordChannel instanceof Closeable) {
            try {
                ((Closeable) recordChannel).close();
            } catch (IOException e) {
                throw new RuntimeIOException(e);
            }
        }
    }
}
