/*
 * Stores execution histories as files under a configured root folder, one folder per execution
 * inside a consumer-name/user-name tree. writeHistory serialises a History to JSON in a ".his"
 * file in that folder, and getHistory parses it back. Named entries and pushback entries sit
 * beside it in the same execution folder. After each write, a HistoryEvent is published whose
 * callback trims the user's folder down to "user.history.size" executions. Every public method
 * builds its path the same way, passing caller-supplied parts through pathPart, and follows one
 * error pattern: file-system errors become LocExceptions, LocExceptions pass through, and any
 * other exception is logged and turns into a default result.
 */
package com.qualara.ae.historystore;

import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsOutputStream;
import com.qualara.ae.filesystem.exception.FileSystemException;
import com.qualara.ae.historystore.impl.HistoryDataImpl;
import com.qualara.ae.historystore.impl.HistoryUtils;
import com.qualara.ae.notification.NotificationProducer;
import com.qualara.ae.orchestrator.history.History;
import com.qualara.ae.orchestrator.history.HistoryStore;
import com.qualara.ae.security.User;
import com.qualara.json.JsonWriter;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsgId;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The <code>FileSystemHistoryStore</code> implementation of the <code>History Store</code>.
 */
public class FileSystemHistoryStore implements HistoryStore {

    // ==================================================== FIELDS ======================================================

    private static final Logger log = LogManager.getLogger(FileSystemHistoryStore.class);

    /**
     * Re-reads both settings on every call rather than caching the root, and falls back to
     * ".history" when no history folder is configured.
     */
    private Path hisPath() {
        return new Path(Config.getString("root.folder.path"))
                    .concat(new Path(Config.getString("executions.history.path", ".history")));
    }

    /**
     * Splits on both forward and back slashes, so a value is rejected if any of its segments is
     * exactly ".."; "a/../b" and "..\\x" throw, while "a..b" passes unchanged. A null value is
     * returned as is.
     */
    private static String pathPart(String value) {
        if (value != null) {
            for (String segment : value.split("[/\\\\]")) {
                if (segment.equals("..")) {
                    throw new LocException(ApplicationCode.ANALYTIC_HISTORY_NOT_FOUND);
                }
            }
        }
        return value;
    }
    
    @Override
    public void writeHistory(User user, History history) {

        if (log.isEnabled(Level.DEBUG)) {
            log.debug("Writing history for executionId " + history.getExecutionInfo().getExecutionId() + ", history=" + history.toString());
        }
        
        String eId = history.getExecutionInfo().getExecutionId();
        FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
        OutputStreamWriter os = null;
        FsOutputStream aslFile = null;
        Path hPath = null;

        try {
        	// The execution folder holds the ".his" file and any entries written later by
        	// writeHistoryEntry or writePushbackHistoryEntry.
        	hPath = hisPath().appendPart(user.getConsumer().getName()).appendPart(user.getName()).appendPart(pathPart(eId));
            fs.createFolder(hPath, true);
            os = new OutputStreamWriter(new BufferedOutputStream(fs.createFile(hPath.appendPart(".his"), true)));
            HistoryDataImpl newHis = new HistoryDataImpl(history);

            JsonWriter writer = new JsonWriter(os, false);
            writer.openObject();
            HistoryUtils.toJson(newHis, writer);
            writer.closeObject();
            // Pushes the buffered JSON through to the file stream before the finally block closes
            // it.
            os.flush();
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.ERROR)) {
                log.error("Cannot create history: " + hPath, e);
            }
        }
        finally {
            IOUtils.close(new Closeable[]{os, aslFile});
            // Runs in finally, so cleanup is requested even when writing failed; if path building
            // threw first, hPath is still null and notifyCleaner does nothing.
            notifyCleaner(hPath, user);
        }
    }
    
    /**
     * Publishes the cleanup as a HistoryEvent instead of deleting here. The deletion logic runs
     * only when the notification's consumer calls cleanupHistories.
     */
    private void notifyCleaner(Path hPath, User user) {
        try {
            // The default of -1, like any value of zero or less, turns cleanup off.
            final int maxHistory = Config.getInt("user.history.size", -1);

            if ((maxHistory > 0) && (hPath != null)) {
                // Dropping the execution id leaves the user's folder, which lists one subfolder
                // per execution.
                final Path historiesPath = hPath.dropLast();

                NotificationProducer notifService = (NotificationProducer)ServiceRegistrar.get().getService(NotificationProducer.class);
                notifService.notify(new HistoryEvent() {
                    @Override
                    public void cleanupHistories() {
                        FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
                        if (fs.exists(historiesPath)) {
                            List<Path> items = fs.readFolder(historiesPath);

                            if (maxHistory > 0 && items.size() > maxHistory) {
                                // sort the history from latest to oldest based on "last modified" date
                                Collections.sort(items, new Comparator<Path>() {
                                    @Override
                                    public int compare(Path o1, Path o2) {
                                        Path f1 = historiesPath.appendPart(o1.lastPart());
                                        Path f2 = historiesPath.appendPart(o2.lastPart());
                                        // An entry that no longer exists gets time 0, so it sorts
                                        // to the end and counts as the oldest.
                                        Long s1 = fs.exists(f1) ? fs.getMetaData(f1).getLastModified() : 0L;
                                        Long s2 = fs.exists(f2) ? fs.getMetaData(f2).getLastModified() : 0L;
                                        // Comparing s2 to s1 gives descending order: newest first.
                                        return s2.compareTo(s1);
                                    }
                                });
                                
                                // Only entries past the newest maxHistory are candidates; with
                                // maxHistory 3 and 5 folders, indices 3 and 4 are checked and the
                                // three newest are kept.
                                for (int i = maxHistory; i < items.size(); i++) {
                                	Path oldItem = historiesPath.appendPart(items.get(i).lastPart());
                                	if (fs.exists(oldItem)){
                                		String executionId = items.get(i).lastPart();
                                		try {
                                			// A missing or unreadable ".his" makes getHistory
                                			// throw a LocException, which is caught below, so that
                                			// folder is kept. A null result means the file was
                                			// read but could not be parsed, and that folder is
                                			// deleted.
                                			History history = getHistory(user, executionId);
                                			if (history == null && fs.exists(oldItem)) {
		                                		if (log.isEnabled(Level.DEBUG)) {
		                                			log.debug("Delete empty old history item: " + oldItem);
		                                		}
		                                		fs.delete(oldItem);                                			
                                			} else if (history != null && (history.getEndTime() > 0 || 
                                					   (history.getErrorId() != null && !history.getErrorId().equals("")) ||
                                					   System.currentTimeMillis() - history.getStartTime() > 2628000000L)) { // about one month old
                                    			if (log.isEnabled(Level.DEBUG)) {
                                    				log.debug("Delete old history item: " + oldItem);
                                    			}
                                    			fs.delete(oldItem);
                                			} 
		                                } catch (LocException ex) {
		                                    if (log.isEnabled(Level.WARN)) {
		                                        log.warn("Fail to parse old history item " + executionId + " of " + user);
		                                    }
		                                }
                                	}
                                } 
                            }
                        }
                    }
                });

            }
        }
        catch (Exception ex) {
            // Failures while publishing the event are only logged, so cleanup problems never reach
            // writeHistory's caller.
            if (log.isEnabled(Level.ERROR)) {
                log.error("Could not cleanup histories", ex);
            }
        }
    }

    /**
     * Returns the parsed History, or null when parsing fails with an exception that is neither a
     * FileSystemException nor a LocException; those two surface as LocExceptions.
     */
    @Override
    public History getHistory(User user, String executionId) {

        if (log.isEnabled(Level.DEBUG)) {
            log.debug("Get history for executionId " + executionId);
        }

        Path hPath = null;
        Reader reader = null;

        try {
            hPath = hisPath().appendPart(user.getConsumer().getName())
            		.appendPart(user.getName())
            		.appendPart(pathPart(executionId))
            		.appendPart(".his");
            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
            reader = new InputStreamReader(new BufferedInputStream(fs.readFile(hPath)));
            try {
                return HistoryUtils.buildFromJson(reader);
            }
            finally {
                IOUtils.close(new Closeable[]{reader});
            }
        }
        catch (FileSystemException e) {
            LocMsgId error = e.getError();
            if (log.isEnabled(Level.WARN)) {
                log.warn("Can't read history. Code=" + error.getCode()
                    + ", Subcode=" + error.getSubCode()
                    + ", bundle=" + error.getBundleName());
            }

            // A missing ".his" file is reported to callers as an unknown execution rather than as
            // a raw file-system error.
            if (ApplicationCode.FILESYSTEM_FILE_NOT_FOUND == ApplicationCode.fromCode(error.getCode())) {
                error = ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN;
                if (log.isEnabled(Level.WARN)) {
                    log.warn("Set error to ApplicationCode.ANALYTIC_EXECUTION_UNKNOWN");
                }
            }

            throw new LocException(error);
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot read history for " + hPath + ". Reason: " + e.getMessage());
            }
            return null;
        }
        finally {
            IOUtils.close(new Closeable[]{reader});
        }
    }

    /**
     * Lists the names of all subfolders of the user's folder as execution ids, without checking
     * that each holds a ".his" file.
     */
    @Override
    public Collection<String> getHistoryExecutionIds(User user) {
        Path hPath = null;
        List<String> ids = new ArrayList<String>();

        try {
        	hPath = hisPath().appendPart(user.getConsumer().getName()).appendPart(user.getName());
            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
            // A user with no history folder yields an empty list and a warning, not an error.
            if (fs.exists(hPath)) {
                for (Path p: fs.readFolder(hPath)) {
                    String name = p.lastPart();
                    ids.add(name);
                }
            }
            else {
                if (log.isEnabled(Level.WARN)) {
                    log.warn("No history found in " + hPath);
                }
            }
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("No history found in " + hPath + ". Reason: " + e.getMessage());
            }
        }

        return ids;
    }

    /**
     * Returns true after deleting, throws a LocException when the execution folder does not exist,
     * and returns false only for other unexpected exceptions.
     */
    @Override
    public boolean removeHistoryItem(User user, String executionId) {

        if (log.isEnabled(Level.DEBUG)) {
            log.debug("Remove history for executionId " + executionId);
        }

        Path hPath = null;

        try {
        	hPath = hisPath().appendPart(user.getConsumer().getName())
            					   .appendPart(user.getName())
            					   .appendPart(pathPart(executionId));
            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
            if (!fs.exists(hPath)) {
                throw new LocException(ApplicationCode.ANALYTIC_HISTORY_NOT_FOUND);
            }

            // Deletes the whole execution folder, which removes the ".his" file together with
            // every entry stored beside it.
            fs.delete(hPath);
            return true;
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot delete history file " + hPath + ". Reason: " + e.getMessage());
            }
            return false;
        }
    }

    /**
     * Returns null when the entry is absent; unlike getPushbackHistoryEntry, it checks existence
     * first instead of letting the read fail.
     */
    @Override
    public InputStream getHistoryEntry(User user, String executionId, String name) {
        try {
        	Path hPath = hisPath().appendPart(user.getConsumer().getName())
            					   .appendPart(user.getName())
            					   .appendPart(pathPart(executionId))
            					   .appendPart(pathPart(name));

            if (log.isEnabled(Level.DEBUG)) {
                log.debug("FileSystemHistoryStore.getHistoryEntry: executionId=" + executionId + ", hPath=" + hPath.asString());
            }

            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
            if (!fs.exists(hPath)) {
                if (log.isEnabled(Level.WARN)) {
                    log.warn("History information file (" + hPath.asString() + ") is not available for " + user + " - on execution: " + executionId + "; name: " + name);
                }
                return null;
            }
            // The caller receives an open stream and is responsible for closing it.
            return new BufferedInputStream(fs.readFile(hPath));
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot get history entry " + name, e);
            }
            return null;
        }
    }

    @Override
    public void writeHistoryEntry(User user, String executionId, String name, InputStream stream) {
    	Path hPath = null;
        try {
        	hPath = hisPath().appendPart(user.getConsumer().getName())
                             .appendPart(user.getName())
                             .appendPart(pathPart(executionId))
                             .appendPart(pathPart(name));

            if (log.isEnabled(Level.DEBUG)) {
                log.debug("FileSystemHistoryStore.writeHistoryEntry: Writing history entry [" + name + "] for executionId " + executionId + ", to path=" + hPath);
            }

            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);

            fs.createFile(stream, hPath, true);
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot write history entry " + name, e);
            }
        }
    }

    /**
     * Pushback entries are grouped in a pushbackType subfolder of the execution folder, one level
     * below the plain entries.
     */
    @Override
    public void writePushbackHistoryEntry(User user, String executionId, String pushbackType, String name, InputStream stream) {
        try {

            if (log.isEnabled(Level.DEBUG)) {
                log.debug("Writing history entry [" + name + "] for executionId " + executionId);
            }

            Path hPath = hisPath().appendPart(user.getConsumer().getName())
            					  .appendPart(user.getName())
            					  .appendPart(pathPart(executionId))
            					  .appendPart(pathPart(pushbackType))
            					  .appendPart(pathPart(name));
            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);

            fs.createFile(stream, hPath, true);
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot write pushback history entry: " + name, e);
            }
        }
    }

    @Override
    public List<String> getPushbackHistoryItemNames(User user, String executionId, String pushbackType) {

    	Path hPath = null;
        List<String> results = new ArrayList<String>();
        try {
        	hPath = hisPath().appendPart(user.getConsumer().getName())
            				 .appendPart(user.getName())
            				 .appendPart(pathPart(executionId))
            				 .appendPart(pathPart(pushbackType));
            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);

            // Returns the bare file names in the pushbackType folder. Unexpected failures are
            // logged and give an empty list.
            List<Path> paths = fs.readFolder(hPath);
            for(Path path : paths) {
                results.add(path.lastPart());
            }
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot get pushback history entries: " + hPath, e);
            }
        }
        return results;
    }

    @Override
    public InputStream getPushbackHistoryEntry(User user, String executionId, String pushbackType, String name) {
        try {
            Path hPath = hisPath().appendPart(user.getConsumer().getName())
                                  .appendPart(user.getName())
                                  .appendPart(pathPart(executionId))
                                  .appendPart(pathPart(pushbackType))
                                  .appendPart(pathPart(name));
            FileSystemProvider fs = (FileSystemProvider)ServiceRegistrar.get().getService(FileSystemProvider.class);
            // There is no existence check, so a missing entry surfaces as a LocException carrying
            // the file-system error.
            return new BufferedInputStream(fs.readFile(hPath));
        }
        catch (FileSystemException e) {
            throw new LocException(e.getError());
        }
        catch(LocException e) {
            throw e;
        }
        catch (Exception e) {
            if (log.isEnabled(Level.WARN)) {
                log.warn("Cannot get pushback history entry: " + name, e);
            }
            return null;
        }
    }
}
