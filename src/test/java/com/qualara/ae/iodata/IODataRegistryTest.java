/*
 * Boots a server whose module list puts a parser module before the I/O data registry and a writer
 * module after it. It then checks that the registry service creates parsers and writers looked up
 * by registered name or by MIME type. A released parser module drops out of every lookup, the
 * writer stays, and stopping the server unregisters the service. The stub parser and writer
 * classes do nothing; the test only checks the type of what the service creates.
 */
package com.qualara.ae.iodata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.qualara.ae.iodata.parser.AbstractDataParserRegistrationModule;
import com.qualara.ae.iodata.writer.AbstractDataWriterRegistrationModule;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.iodatadef.writer.Writer;
import com.qualara.ae.module.ModuleDescriptor;
import com.qualara.ae.module.ServerMain;
import com.qualara.datamodel.DataModel;
import com.qualara.datarecord.Record;
import com.qualara.utilities.services.ServiceRegistrar;

class IODataRegistryTest {

    /**
     * Parser stub: init ignores its input, the iterator yields no records and the metadata is
     * empty. Only its class matters, for the instanceof checks.
     */
    public static class TxtParser implements Parser {
        public void init(InputStream in, Properties p) {
        }

        public Iterator<Record> iterator() {
            return Collections.emptyIterator();
        }

        public Properties getMetaData() {
            return new Properties();
        }
    }

    /**
     * Writer stub whose name matches the one WriterModule registers; init, write and close do
     * nothing.
     */
    public static class TxtWriter implements Writer {
        public String getName() {
            return "txtout";
        }

        public void init(OutputStream out, DataModel dm, Properties p) {
        }

        public void write(Record r) {
        }

        public void close() {
        }
    }

    static ModuleDescriptor named(final String name) {
        return new ModuleDescriptor() {
            public String getModuleName() {
                return name;
            }

            public String getVendor() {
                return null;
            }

            public String getVersion() {
                return null;
            }

            public String getBuild() {
                return null;
            }

            public String getCopyright() {
                return null;
            }
        };
    }

    /**
     * Registers TxtParser under the name txt_parser and the two MIME strings txt and text/plain;
     * the test looks it up by each of these.
     */
    public static class ParserModule extends AbstractDataParserRegistrationModule {
        public String getParserName() {
            return "txt_parser";
        }

        public Class<? extends Parser> getParserClass() {
            return TxtParser.class;
        }

        public Collection<String> getSupportedMimeTypes() {
            return Arrays.asList("txt", "text/plain");
        }

        public ModuleDescriptor getModuleDescriptor() {
            return named("txtparser");
        }
    }

    /**
     * Registers TxtWriter as txtout for text/plain only, so a writer lookup by txt finds nothing.
     */
    public static class WriterModule extends AbstractDataWriterRegistrationModule {
        public String getDataWriterName() {
            return "txtout";
        }

        public Class<? extends Writer> getDataWriterClass() {
            return TxtWriter.class;
        }

        public Collection<String> getSupportedMimeTypes() {
            return Arrays.asList("text/plain");
        }

        public ModuleDescriptor getModuleDescriptor() {
            return named("txtwriter");
        }
    }

    @Test
    void parsersAndWritersRegisteredOnBootAreFoundByNameAndMimeTypeUntilReleased() throws Exception {
        Properties settings = new Properties();
        // the parser module boots before the registry: it registers once the registry is up
        settings.setProperty("ae.modules", "txtparser,iodata,txtwriter");
        ServerMain server = ServerMain.start(settings);
        try {
            IODataService io = ServiceRegistrar.get().getService(IODataService.class);
            // Lookup by registered name; the created instance must report that same name through
            // getName, although TxtParser defines no getName of its own.
            Parser p = io.createParser("txt_parser");
            assertTrue(p instanceof TxtParser);
            assertEquals("txt_parser", p.getName());
            // The upper-case MIME string still finds the parser, so the test expects
            // case-insensitive matching.
            assertTrue(io.createParser("TEXT/PLAIN") instanceof TxtParser);
            assertTrue(io.hasRegisteredParser("txt"));
            assertTrue(io.createWriter("text/plain") instanceof TxtWriter);
            assertTrue(io.hasRegisteredWriter("txtout"));
            // An unknown MIME type yields null, not an exception. The next line also yields null
            // because txt is registered for the parser only.
            assertNull(io.createParser("application/unknown"));
            assertNull(io.createWriter("txt"));

            // A new ParserModule instance is released, not the one the server booted, so the test
            // expects removal to go by the module's registered values.
            new ParserModule().release();
            assertNull(io.createParser("text/plain"));
            assertFalse(io.hasRegisteredParser("txt_parser"));
            // The writer's registration survives the parser's release.
            assertTrue(io.hasRegisteredWriter("text/plain"));
        } finally {
            server.stop();
        }
        // Once the server has stopped, getServiceOrNull must answer null for the registry service.
        assertNull(ServiceRegistrar.get().getServiceOrNull(IODataService.class));
    }
}
