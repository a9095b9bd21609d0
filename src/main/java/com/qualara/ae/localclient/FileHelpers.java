/*
 * Wraps calls to the registered file system provider and related services for local client file
 * handling: MIME type and zip container detection, ranged file reads, permission-checked
 * resolution of logical ds, project and file paths into physical paths, zip export of folders,
 * copying files into projects, data source export and import folder layout, and compressed reads.
 * All methods are static, and most fetch their services from ServiceRegistrar on each call, so
 * those services must be registered before use. getContentType relies on isContainer, createFile
 * relies on getFileContent, getDataFilePaths chains resolvePath and getSelectedFilePaths, and the
 * zip and copy helpers recurse through folders. The only shared state is the static
 * nonContainerList, filled once at class load.
 */
package com.qualara.ae.localclient;

import com.qualara.ae.client.FileApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.exception.FileApiException;
import com.qualara.ae.client.impl.LocalClientUtils;
import com.qualara.ae.client.meta.FileContent;
import com.qualara.ae.client.meta.Progress;
import com.qualara.ae.client.meta.ProgressImpl;
import com.qualara.ae.client.meta.StatusCode;
import com.qualara.ae.codes.ApplicationCode;
import com.qualara.ae.datacompressordef.DataCompressorCodec;
import com.qualara.ae.datacompressordef.DataCompressorCodecException;
import com.qualara.ae.datacompressordef.DataCompressorService;
import com.qualara.ae.datacompressordef.DataCompressorSetup;
import com.qualara.ae.executionshelldef.ExecutionResults;
import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsInputStream;
import com.qualara.ae.localclient.commands.FileContentListener;
import com.qualara.ae.localclient.commands.GetFileContentExecution;
import com.qualara.ae.orchestrator.engine.AnalyticEngine;
import com.qualara.ae.orchestrator.engine.ExecutionMonitorBase;
import com.qualara.ae.orchestrator.utils.OrchestratorUtils;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.persistence.DataSourcesStore;
import com.qualara.ae.projectversioning.ProjectFileManipulator;
import com.qualara.ae.security.Permissions;
import com.qualara.ae.security.PermissionsDef;
import com.qualara.ae.security.User;
import com.qualara.ae.sharedobjectmodel.locations.FileLocInfo;
import com.qualara.ae.sharedobjectmodel.locations.LocInfo;
import com.qualara.analyticframework.api.container.ContainerReadEntry;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.container.zip.ZipReadContainer;
import com.qualara.utilities.config.Config;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.io.FileUtils;
import com.qualara.utilities.io.IOUtils;
import com.qualara.utilities.io.RuntimeIOException;
import com.qualara.utilities.mimetype.MimeType;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;
import com.qualara.utilities.strings.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * File service helper methods. Contains all service calls made to the file
 * system provider.
 */
public class FileHelpers {
	
    private final static Logger log = Logger.getLogger(FileHelpers.class);
	public static final String DATASOURCE_EXPORT_METADATA_FILE = "metadata.json";
	/**
	 * Default cap of 10 MB (10 * 1024 * 1024 = 10485760 bytes), used by
	 * getDataFileDownLoadSizeLimit when datasource.export.file.size.maximum is not configured.
	 */
	private final static long DATASOURCE_EXPORT_DATA_FILES_LIMIT = 10 * 1024 * 1024L; // 10MB
	
	/**
	 * isContainer matches extensions against this list exactly, so case matters. A name ending in
	 * a listed extension is reported as not a container without reading the file, which means even
	 * a .zip name never gets the container MIME type.
	 */
	public final static List<String> nonContainerList = new ArrayList<String>();
    static {
        // Static list to check for non container file types to prevent unnecessary file reads 
        //that ends up resolving the file as non container.
        nonContainerList.add("str");
        nonContainerList.add("xlsx"); 
        nonContainerList.add("docx"); 
        nonContainerList.add("pptx");  
        nonContainerList.add("epub"); 
        nonContainerList.add("odp"); 
        nonContainerList.add("ods");  
        nonContainerList.add("odt");
        nonContainerList.add("sav");
        nonContainerList.add("zip");  
    }
	
    /**
     * Private constructor, since the class only holds static helpers.
     */
    private FileHelpers(){
    }
    
    /**
     * Get a file's mime type, from its file name and metadata.
     *
     * @param fileName
     * @param meta
     * @param physicalPath
     * @return
     */
    public static String getContentType(String fileName, FileSystemMeta meta, Path physicalPath) {
        // Stays null for directories, so callers get no MIME type for a folder.
        String contentType = null;
        // Index of the last dot, or -1 when the name has none; for "data.tar.gz" the extension
        // taken below is "gz".
        int position = fileName.lastIndexOf(".", fileName.length());

        if (!meta.isDir()) {
            // The content check runs first, so an unlisted file whose first four bytes are the zip
            // signature gets the container type whatever its extension.
            if (isContainer(ServiceRegistrar.get().getService(FileSystemProvider.class), fileName, physicalPath)) {
                contentType = MimeType.APPLICATION_VND_SPSS_CONTAINER.getMimeType();
            } else if (position == -1) {
                contentType = "application/octet-stream";
            } else {
                // Looks up the text after the last dot, for example "csv" for "report.csv", and
                // falls back to octet-stream for unknown extensions.
                contentType = ContentTypeProps.getContentType(fileName.substring(position + 1), "application/octet-stream");
            }
        }
        return contentType;
    }
    
    /**
     * Computes the size of the given container file by reading its content.
     *
     * @return
     * @throws IOException
     */
    public static long computeContainerSize(ContainerReadEntry entry) throws IOException {
        // The size is found by reading the whole entry stream and counting bytes, so cost grows
        // with the uncompressed size; the stream is fully consumed and then closed.
        long contentSize = 0;
        InputStream content = entry.getData();
        // Read chunk size comes from write.buffer.size, 1024 when unset.
        int bufSize = Config.getInt("write.buffer.size", 1024);
        for (;;) {
            int count = content.read(new byte[bufSize]);
            if (count == -1) {
                break;
            }
            contentSize += count;
        }
        content.close();
        return contentSize;
    }
	
    /**
     * Checks if the file at physicalPath is a zip file based on the first 2 bytes.
     *
     * @param physicalPath
     * @return
     */
    public static boolean isZipContainer(Path physicalPath) {
        // Returns true only when the first two bytes are 0x50 0x4b, the zip "PK" prefix. A file
        // shorter than two bytes reads -1 and yields false, as do directories and read errors.
        FileSystemProvider fs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class);
        FileSystemMeta mi = fs.getMetaData(physicalPath);
        if (!mi.isDir()) {
	        InputStream contStream = null;
	        try {
		        contStream = fs.readFile(physicalPath);
				int byte1 = contStream.read();
				int byte2 = contStream.read();
				return ((byte1 == 0x50) && (byte2 == 0x4b));
	        } catch (IOException e) {
	            if (log.isEnabledFor(Level.ERROR)) {
		            log.error("Error checking for zip file at: " + physicalPath, e);
	            }
	            return false;
	        } finally {
	        	// Runs on every exit, including the return inside the try block.
	        	IOUtils.close(contStream);
	        }
        }
	    return false;
    }
    
    /**
     * Checks whether the file can be opened as a zip container. A container with a
     * single entry is only valid if that entry has readable content.
     */
    public static boolean isValidContainer(Path physicalPath) {
        // The file is copied to a local temp file so ZipReadContainer can open it by path; the
        // finally block deletes that copy on every exit.
        FileSystemProvider fs = (FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class);
        int contentLength = -1;
        String typeID = null;

        FileSystemMeta mi = fs.getMetaData(physicalPath);
        if (!mi.isDir()) {
        	InputStream contStream = null;
        	String tempFileFullPath = null;
            InputStream entryStream = null;
            ReadableContainer container = null;
            	
            try {
                contStream = new BufferedInputStream(fs.readFile(physicalPath));
                tempFileFullPath = copyContainerToLocal(contStream);
                // The copy failed, and copyContainerToLocal has already removed its partial file.
                if (tempFileFullPath == null) {
                	return false;
                }

                container = new ZipReadContainer(tempFileFullPath);
                container.open();
                Set<String> keySet = container.getEntriesSet();
                // Only a single-entry archive is examined further; an archive with zero or several
                // entries counts as valid once it opens.
                if (keySet.size() == 1) {
                    String key = (String) keySet.iterator().next();
                    ContainerReadEntry entry = container.getEntry(key);
                    entry.getMetaData().getAttribute("mime-type");
                    typeID = entry.getName();
                    entryStream = entry.getData();
                    // Reads up to 128 bytes just to prove the entry has content; -1 means the
                    // entry is empty, which makes the container invalid.
                    contentLength = entryStream.read(new byte[128]);
                    return (typeID != null) && (contentLength != -1);
                }
                return true;

            } catch (IOException e) {
            	// Any failure to copy, open or read the archive means the file is not a valid
            	// container.
            	return false;
            } finally {
            	IOUtils.close(entryStream, (Closeable) container);
            	if (tempFileFullPath != null){
            		File contFile = new File(tempFileFullPath);
            		contFile.delete();
            	}
            }
        }
	    return false;
    }
    
    /**
     * Checks whether a file is a container file.
     *
     * @param fs
     * @param fileName
     * @param physicalPath
     * @return
     */
    public static boolean isContainer(FileSystemProvider fs, String fileName, Path physicalPath) {
        boolean isContainer = false;
        
        // The extension is checked first so listed types skip all I/O.
        Tuple2<String, String> ne = FileUtils.getNameAndExtension(fileName);
        if (nonContainerList.contains(ne._2())){
            return false;
        }
        FileSystemMeta meta = fs.getMetaData(physicalPath);
        if (!meta.isDir()) {
        	InputStream stream = null;
            try {
                // 0x50 0x4b 0x03 0x04 is the zip local file header signature that begins a
                // standard archive.
                byte[] zipHeader = new byte[]{0x50, 0x4b, 0x03, 0x04};
	    		// Reads only the range of length 4 starting at offset 0, not the whole file.
	    		stream = fs.readFile(physicalPath, 0, 4);
	    		byte[] header = new byte[4];
                stream.read(header);
	            return Arrays.equals(header, zipHeader);
            } catch (Exception e) {
	            return false;
            }
            finally {
                IOUtils.close(stream);
            }
        }
	    // Reached only for directories, returning the initial false.
	    return isContainer;
    }
    
    /**
     * Copy the Container to a temp file locally.
     *
     * @param in  
     * @return the absolute path of the temp file, or null on error
     */
    public static String copyContainerToLocal(InputStream in)   {
    	// Streams in into a new temp container file and returns its absolute path. The caller owns
    	// that file and must delete it, as isValidContainer does. The input channel is closed in
    	// finally, which also closes in.
    	WritableByteChannel outputChanel = null;
    	ReadableByteChannel inputChannel = null;
        FileOutputStream outputStream = null;
        File tempFile = null;

        try {
            tempFile = new File(LocalClientUtils.makeTempContainerPath().asString());
            outputStream = new FileOutputStream(tempFile);
            outputChanel = Channels.newChannel(outputStream);
            // The channel now owns the file stream; clearing this reference keeps the error path
            // from closing the stream separately.
            outputStream = null;
    

            inputChannel = Channels.newChannel(in);

            int bufSize = Config.getInt("write.buffer.size", 1024);
            // Direct buffer of write.buffer.size bytes, 1024 by default.
            ByteBuffer buffer = ByteBuffer.allocateDirect(bufSize);
            // A write may drain only part of the buffer. flip exposes the bytes read so far, and
            // compact moves any unwritten bytes to the front so the next read appends after them.
            while ((inputChannel.read(buffer)) != -1) {
	            buffer.flip();
	            outputChanel.write(buffer);
	            buffer.compact();
            }
            // After end of input, unwritten bytes can still sit in the buffer, so flip and write
            // until none remain.
            buffer.flip();
            while (buffer.hasRemaining()) {
                outputChanel.write(buffer);
            }
            return tempFile.getAbsolutePath();
            
        } catch (IOException e) { 
            IOUtils.close(outputStream, outputChanel);
            if (tempFile != null) {
                tempFile.delete();
            }
            if (!log.isEnabledFor(Level.ERROR)){
                return null;
            }
            log.error("ERROR", e); 
        } 
        finally {
        	IOUtils.close(outputChanel, inputChannel);
        }
        return null;
    }

    /**
     * Copies a container's content to a local file.
     *
     * @param in
     * @param fullPathDest
     * @return
     */
    public static boolean copyContainerToLocal(InputStream in, String fullPathDest) {
        // Writes the whole stream to fullPathDest through a buffered stream. A RuntimeIOException
        // from the write returns false instead of propagating.
        File f = new File(fullPathDest);
    	try {
        	IOUtils.writeFile(f, new BufferedInputStream(in));
            return true;
        } catch (RuntimeIOException e) {
            return false;
        }
        
    }

    /**
     * 
     * Gets the content of a given file
     * @param uri
     * @param offset
     * @param length
     * @param fs
     * @return
     * @throws IOException 
     */
    public static FileContent getFileContent(Path uri, Integer offset, Integer length, FileSystemProvider fs) throws IOException {
        // Returns null for directories. Otherwise it opens a ranged stream and wraps it with the
        // MIME type, the byte count actually available and the full file size; the caller owns the
        // returned stream and must close it.
        final String fileName = uri.lastPart();
        FileContent fileContent = null;
        Path fullPath = uri;
        FileSystemMeta fullPathMeta = fs.getMetaData(fullPath);
        if (!fullPathMeta.isDir()) {
            final String contentType = getContentType(fileName, fullPathMeta, fullPath);
            final long contentSize = fullPathMeta.getSize();
            // The offset must lie in [0, size): for a 100-byte file, offsets 0 to 99 pass and 100
            // throws. A zero length is also rejected, while a negative length is not checked here.
            if (offset != null && (offset.intValue() >= contentSize || offset.intValue() < 0)) {
                throw new FileApiException(ApplicationCode.FILESYSTEM_INVALID_OFFSETS);
            }
            if (length != null && length.intValue() == 0) {
                throw new FileApiException(ApplicationCode.FILESYSTEM_INVALID_OFFSETS);
            }
            FsInputStream cont = null;
            long newOffset = (offset == null ? 0 : offset);
            // A missing offset means start at 0; a missing length is passed to readFile as -1.
            long newLength = (length == null ? -1 : length);
            cont = fs.readFile(fullPath, newOffset, newLength);
            
            //fix offset and return length
            long rLength = cont.getEndPos() - cont.getPos() + 1;
            if (newLength != -1 && rLength > newLength) {
                rLength = newLength;
            }
            
            final long returnLength = rLength;
            final long fContentSize = contentSize;
            final InputStream content = new BufferedInputStream(cont);
            
            // Anonymous FileContent over the captured final values; getInputStream returns the
            // same stream on every call.
            fileContent = new FileContent() {
                
                @Override
                public InputStream getInputStream() {
                    return content;
                }
                
                @Override
                public String getMimeType() {
                    return contentType;
                }
                
                @Override
                public long getSize() {
                    return returnLength;
                }
                
                @Override
                public long getTotalSize() {
                    return fContentSize;
                }
            };
        }
        return fileContent;
    }
    
    /**
    * Resolves the physical path of a logical path, performing all necessary permission checks
    * @param path
    * @param op
    * @param user
    * @return
    */
    public static Path resolvePath(Path path, Operation op, User user){
        // Dispatches on the scheme. Any scheme containing "ds" goes through data source permission
        // checks, "project" schemes and relative paths with no scheme go through project checks,
        // and "file" schemes or absolute paths resolve with no extra check here. A path matching
        // none of these leaves fullPath as an empty Path.
        PathService ps = (PathService) ServiceRegistrar.get().getService(PathService.class);
        String scheme = path.getScheme();
        Path fullPath = new Path();
        ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
        
        if (scheme.contains("ds")) {
            String dsName = path.getPart(0);
            boolean hasPermission = false;
            // READ needs data source read permission, and every other operation needs write
            // permission.
            if(op.equals(Operation.READ) && LocalHelper.
                    validateDSPermissions(user, dsName, LocalHelper.DataSourcePermissionLevel.read)){
                hasPermission = true;
            } else if (!op.equals(Operation.READ) && 
                    LocalHelper.validateDSPermissions(user, dsName, LocalHelper.DataSourcePermissionLevel.write)) {
                hasPermission = true;
            }
            if (!hasPermission) {
                if (log.isEnabledFor(Level.DEBUG)) {
                    log.debug("User " + user.getName() + " does not have access to datasource " + dsName);
                }
                // A denied non-read request from a user who may manage data sources gets the more
                // specific not-author error; every other denial gets the generic permission error.
                if (!op.equals(Operation.READ) && 
                        user.getPermissions().implies(Permissions.of(PermissionsDef.MANAGE_DATASOURCE))) {
                    throw new ApiException(ApplicationCode.USER_NOT_DATASOURCE_AUTHOR);
                }
                throw new ApiException(ApplicationCode.SECURITY_PERMISSION_REQUIRED);
            }
            fullPath = ps.resolvePath(path, user, op);
        } else {
            if (scheme.contains("project") || (scheme.isEmpty() && !path.isAbsolute())) {
                String projectName = path.getPart(0);
                // WRITE and the final else branch apply the same rule: metadata paths need only
                // project read permission, and all other paths need write permission.
                if (op.equals(Operation.WRITE)) {
                    if(resolver.isMetadataPath(user, path)){
                        LocalHelper.validateProjectPermissions(user, projectName, LocalHelper.ProjectPermissionLevel.read);
                    } else {
                        LocalHelper.validateProjectPermissions(user, projectName, LocalHelper.ProjectPermissionLevel.write);
                    }
                    fullPath = ps.resolvePath(path, user, op);
                } else if (op.equals(Operation.READ)) {
                    LocalHelper.validateProjectPermissions(user, projectName, LocalHelper.ProjectPermissionLevel.read);
                    fullPath = ps.resolvePath(path, user, op);
                } else {
                    if(resolver.isMetadataPath(user, path)){
                        LocalHelper.validateProjectPermissions(user, projectName, LocalHelper.ProjectPermissionLevel.read);
                    } else {
                        LocalHelper.validateProjectPermissions(user, projectName, LocalHelper.ProjectPermissionLevel.write);
                    }
                    fullPath = ps.resolvePath(path, user, op);
                }
            } else if (scheme.contains("file") || path.isAbsolute()) {
                // Returned directly, unlike the other branches, whose result is rebuilt from its
                // URI below.
                return ps.resolvePath(path, user, op);
            }
        }
        
        // Rebuilds the resolved path from its URI form.
        return new Path(fullPath.asUri());
    }

    /**
     * Check to see if the path is linked or not
     *
     * @param path
     * @param user
     * @return
     */
    public static boolean isLink(Path path, User user) {
        // Data source paths, and paths with any scheme other than project or empty, are never
        // links; only project-style paths are passed to the resolver.
        String scheme = path.getScheme();
        if (scheme.equalsIgnoreCase("ds")) {
            return false;
        } else if (!scheme.equalsIgnoreCase("project") && !scheme.isEmpty()){
            return false;
        }
        ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
        return resolver.isLink(user, path);
    }

    /**
     * Maps each child name to its path. For a ds scheme, the folder is resolved with READ
     * permission checks, listed through a provider bound to the user, and each name maps to an
     * absolute physical path in listing order. Any other scheme is passed unchanged to the project
     * resolver.
     */
    public static Map<String, Path> resolveFolderContent(User user, Path source) {
        String scheme = source.getScheme();
        Path resolvedPath = source;
        if (scheme.equalsIgnoreCase("ds")) {
            resolvedPath = resolvePath(source, Operation.READ, user);
            FileSystemProvider fs = ((FileSystemProvider) ServiceRegistrar.get().getService(FileSystemProvider.class)).createWithUser(user);
            List<Path> fsContentList = fs.readFolder(resolvedPath);
            LinkedHashMap<String, Path> list = new LinkedHashMap<String, Path>(fsContentList.size());

            for (Path curPath : fsContentList) {
                String fileName = curPath.asString();
                Path actualPath = resolvedPath.appendPart(fileName);
                list.put(fileName, actualPath.asAbsolute());
            }
            return list;
        }
        ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
        return resolver.resolveFolderContent(user, resolvedPath);
    }
    
    /**
     * Data sources never report links. For a project scheme, dropFirst removes the first part
     * before the project manipulator checks the path; other paths are passed as given.
     */
    public static boolean hasPotentialLinks(User user, Path path){
        String scheme = path.getScheme();
        if (scheme.equalsIgnoreCase("ds")){
            return false;
        }
        Path resolvedPath = path;
        if (scheme.equalsIgnoreCase("project")){
            resolvedPath = path.dropFirst();
        }
        ProjectFileManipulator resolver = (ProjectFileManipulator) ServiceRegistrar.get().getService(ProjectFileManipulator.class);
        return resolver.hasPotentialLinks(user, resolvedPath);        
    }
    
    /**
     * Writes one entry named entryName holding all of in, copying until read returns 0 or -1.
     * Neither in nor zip is closed here, but the entry is closed so the next putNextEntry can
     * follow.
     */
    public static void addToZip(InputStream in, ZipOutputStream zip, String entryName) throws Exception{
        // Uses a 2048-byte buffer when write.buffer.size is unset, unlike the 1024 default used
        // elsewhere in this class.
        final int bufSize = Config.getInt("write.buffer.size", 2048);
        byte[] buf = new byte[bufSize];
        int len;

        zip.putNextEntry(new ZipEntry(entryName));
        while ((len = in.read(buf)) > 0) {
            zip.write(buf, 0, len);
        }
        zip.closeEntry();
    }
    
    /**
     * Walks srcPath depth first, extending the entry-name prefix path with each child name through
     * appendPart. Folders add no entries of their own, so an empty folder leaves nothing in the
     * zip.
     */
    public static void addFolderToZip(String path, Path srcPath, ZipOutputStream zip, FileSystemProvider fs) throws Exception {
        Path aPath;
        Path fullPath;
        List<Path> contents = fs.readFolder(srcPath);
        String listName;
        FileSystemMeta fullPathMeta;
        for (Iterator<Path> it = contents.iterator(); it.hasNext();) {
            aPath = it.next();
            listName = aPath.asString();
            fullPath = srcPath.appendPart(listName);
            
            fullPathMeta = fs.getMetaData(fullPath);
            if (fullPathMeta.isDir()) {
                addFolderToZip(new Path(path).appendPart(listName).asString(), fullPath, zip, fs);
            } else {
                // Skips files whose names start with "f-" and end with ".json" when they sit
                // directly in a folder named .internal; all other files are added.
                if (!(srcPath.lastPart().equals(".internal") && listName.startsWith("f-") && listName.endsWith(".json"))) {
                    addFileToZip(path, fullPath.asString(), listName, zip, fs);
                }
            }
        }
    }
    
    /**
     * Opens srcFile buffered, adds it under path plus fileName, and closes the input even when
     * writing fails.
     */
    private static void addFileToZip(String path, String srcFile, String fileName, ZipOutputStream zip, FileSystemProvider fs) throws Exception {
        InputStream in = null;
        try {
            in = new BufferedInputStream(fs.readFile(new Path(srcFile)));
            addToZip(in, zip, new Path(path).appendPart(fileName).asString());
        } finally {
            IOUtils.close(in);
        }
    }
    
    /**
     * Copies one file from SourcePath to destinationPath through localFile. An existing
     * destination is deleted first when overwrite is set; otherwise the method returns without
     * copying or recording anything.
     */
    public static void createFile(Path SourcePath, Path destinationPath, FileApi localFile, FileSystemProvider fs,
            boolean overwrite, List<String> projectsWithFileUpdated, User user) throws IOException {
        ProjectFileResolver resolver = ServiceRegistrar.get().getService(ProjectFileResolver.class);
        // The existence check uses the destination as resolved for reading.
        Path physicalPath = resolver.resolveForRead(user, destinationPath);
        if (fs.exists(physicalPath) && overwrite) {
            fs.delete(physicalPath);
        } else if (fs.exists(physicalPath) && !overwrite){
            return;
        }
        InputStream is = null;
        try {
            FileContent content = getFileContent(SourcePath, null, null, fs);
            is = content.getInputStream();
            // The MIME type comes from getFileContent, so a file starting with the zip signature
            // is created with the container type.
            localFile.createFile(destinationPath, content.getMimeType(), is, overwrite);
        } finally {
            IOUtils.close(is);
        }
        // Records the destination's first part as an updated project, adding each name only once.
        String projectName = destinationPath.getPart(0).toString();
        if (!projectsWithFileUpdated.contains(projectName)) {
            projectsWithFileUpdated.add(projectName);
        }
    }

    /**
     * Mirrors SourcePath under destinationPath recursively by concatenating each listed child onto
     * both sides. Folders recurse, and files go through createFile with the same overwrite rule
     * and the shared projectsWithFileUpdated list.
     */
    public static void createFolderContent(Path SourcePath, Path destinationPath, FileApi localFile, FileSystemProvider fs,
            boolean overwrite, List<String> projectsWithFileUpdated, User user) throws IOException {
        Collection<Path> folderContents = fs.readFolder(SourcePath);
        Path physicalPath;
        for (Path path : folderContents) {
            physicalPath = SourcePath.concat(path);
            if (fs.getMetaData(physicalPath).isDir()){
                createFolderContent(physicalPath, destinationPath.concat(path), localFile, fs, overwrite, projectsWithFileUpdated, user);
            } else {
                createFile(physicalPath,destinationPath.concat(path), localFile, fs, overwrite, projectsWithFileUpdated, user); 
            }
        }
    }
    
    /**
     * Flattens sourcePath into its files, filtered by regex through the regexFileMatch property,
     * and maps the path from extractRelativePath to the full path string. A null or empty regex
     * adds no filter, and files with the same relative path keep the last one seen.
     */
    public static Map<String, String> getSelectedFilePaths(Path sourcePath, User user, ProjectFileResolver fileResolver, String regex) {
        Map<String, String> selectedFiles = new HashMap<>();
        Properties readProps = new Properties();
        if (regex != null && !regex.isEmpty()) {
            readProps.put("regexFileMatch", regex);
        }

        FileLocInfo fInfo = new FileLocInfo(sourcePath, null, readProps).withUser(user);
        Collection<LocInfo> files = fInfo.flatten();
        for(LocInfo info : files){
            // The cast relies on flatten of a FileLocInfo yielding FileLocInfo entries.
            Path path = ((FileLocInfo)info).getPath();
            Path relativeLogicalPath = fileResolver.extractRelativePath(user, path);
            selectedFiles.put(relativeLogicalPath.asString(), path.asString());
        }
        return selectedFiles;
    }
    
    /**
     * Get consumer export path. create if required.
     *
     * @param fs file system provider.
     * @param consumerName consumer name (User name/Instance name).
     * @return consumer export path.
     */
    public static Path GetExportDataSourcePath(FileSystemProvider fs, String consumerName) {
        // Builds the path from root.folder.path (default "."), then consumerName, then .export,
        // and creates it with parents when missing; repeated calls return the same folder.
        Path exportPath = new Path(Config.getString("root.folder.path", ".")).appendPart(consumerName).appendPart(".export");
        if (!fs.exists(exportPath)) {
            fs.createFolder(exportPath, true);
        }
        return exportPath;
    }

    /**
     * Compute the size of All files in the path.
     *
     * @param filePaths
     * @param fso
     * @param user
     * @return
     */
    public static long getDataFileSize(Map<String, String> filePaths, FileSystemProvider fso, User user) {
        // Sums the metadata size of every value in filePaths and ignores the keys, so an empty map
        // gives 0. fso is used as given, not bound to user.
        long totalSize = 0;
        Iterator<Map.Entry<String, String>> iterator = filePaths.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> pairs = (Map.Entry<String, String>) iterator.next();
            Path pPath = new Path(pairs.getValue());
            totalSize += fso.getMetaData(pPath).getSize();
        }
        return totalSize;
    }

    /**
     * Get file paths from paths including children.
     *
     * @param paths paths paths.
     * @param dsStorage persistent store.
     * @param dsName datasource name.
     * @param user user info including consumer and user names.
     * @return paths.
     * @throws IOException
     */
    public static Map<String, String> getDataFilePaths(Collection<String> paths, DataSourcesStore dsStorage, String dsName, User user) throws IOException {
        // For each path, resolvePath runs the READ permission checks and may throw, and paths not
        // under a project are skipped. The remaining paths are expanded using the data source's
        // pattern for that path, then merged into one map in which a later path overrides an
        // earlier one with the same relative key.
        Map<String, String> pathInfo = new HashMap();
        ProjectFileResolver resolver = (ProjectFileResolver) ServiceRegistrar.get().getService(ProjectFileResolver.class);
        for (String path : paths) {
            Path physicalPath = resolvePath(new Path(path), Operation.READ, user);
            if (!resolver.isProjectPath(user, physicalPath)) {
                continue;
            }
            String regex = DataSourceHelpers.getPattern(dsStorage, dsName, path);
            Map<String, String> filePaths = getSelectedFilePaths(new Path(path), user, resolver, regex);
            Iterator<Map.Entry<String, String>> iterator = filePaths.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pairs = (Map.Entry<String, String>) iterator.next();
                pathInfo.put(pairs.getKey(), pairs.getValue());
            }
        }
        return pathInfo;
    }

    /**
     * Get consumer import path. create if required.
     *
     * @param fs file system provider.
     * @param consumerName consumer name (User name/Instance name).
     * @return consumer import path.
     */
    public static Path GetImportDataSourcePath(FileSystemProvider fs, String consumerName) {
        // Unlike the export path, each call creates and returns a new subfolder named by a fresh
        // GUID under the consumer's .import folder, so separate calls get separate folders.
        Path importPath = new Path(Config.getString("root.folder.path", ".")).appendPart(consumerName).appendPart(".import");
        if (!fs.exists(importPath)) {
            fs.createFolder(importPath, true);
        }
        importPath = importPath.appendPart(StringUtils.generateGUID());
        fs.createFolder(importPath, true);
        return importPath;
    }

    /**
     * Compute data source metadata path.
     *
     * @param consumerName consumer name (User name/Instance name).
     * @return consumer metadata path.
     */
    public static Path GetDataSourceMetadataPath(String consumerName, String datasourceName) {
        // Only computes the path; nothing is created on disk.
        Path dsMetadataPath = new Path(Config.getString("root.folder.path", ".")).appendPart(consumerName).appendPart(".datasource").appendPart(datasourceName);
        return dsMetadataPath;
    }

    /**
     * Get maximum download file size.
     *
     * @param maximumDataFileSize 0 or less for the configured default maximum, greater than 0 to use as is.
     * @return maximum allowen file size in bytes.
     */
    public static long getDataFileDownLoadSizeLimit(long maximumDataFileSize) {
        // Passing 0 or -5 yields the configured value, or 10485760 bytes when none is configured;
        // passing 2048 yields 2048.
        return maximumDataFileSize > 0 ? maximumDataFileSize : Config.getLong("datasource.export.file.size.maximum", DATASOURCE_EXPORT_DATA_FILES_LIMIT);
    }

	/**
	 * Returns a stream of decompressed content for fullPath. Out of process, the engine runs a
	 * GetFileContentExecution whose chunks are pushed into a pipe that the returned stream reads.
	 * In process, a codec chosen by extension or compressionType wraps the file directly.
	 */
	public static InputStream getCompressedFileInputStream(
			final User user,
			Path fullPath,
			final String compressionType,
			final long offset,
			final long length)
		throws Exception {
		
		if (OrchestratorUtils.runOutOfProcess()) {
			
			// Chunks written to out appear on in. The pipe holds bufferSize bytes, so the writer
			// blocks when it is full until the returned stream is read.
			final PipedOutputStream pipe = new PipedOutputStream();
			int bufferSize = Config.getInt("write.buffer.size", 1024);
			final OutputStream out = new BufferedOutputStream(pipe, bufferSize);
			final InputStream in = new PipedInputStream(pipe, bufferSize);
			// Set under the lock of in before each notify, so a wake-up that comes before the caller
			// waits is not lost.
			final boolean[] woken = { false };
			AnalyticEngine ae = ServiceRegistrar.get().getService(AnalyticEngine.class);

			final GetFileContentExecution exec = new GetFileContentExecution(fullPath, compressionType, offset, length,
					new FileContentListener() {
				private boolean wokeUp = false;
				
				@Override
				public void onFileContent(byte[] fileData) throws IOException {
					// The caller is woken before the first write. If writing came first and a
					// chunk exceeded the pipe buffer, the writer would block while the caller
					// still waited, and neither could proceed.
					if (!wokeUp) {
						synchronized(in) {
							woken[0] = true;
							in.notify();
						}
						wokeUp = true;
					}
					// Flushing after each chunk moves it out of the BufferedOutputStream and into
					// the pipe right away.
					out.write(fileData);
					out.flush();
				}
			});

			final long startTime = System.currentTimeMillis();
			// Status object that carries an error from onError back to the waiting caller.
			final ExecutionStatusImpl returnStatus = new ExecutionStatusImpl() {
				@Override
				public long getStartTime() {
					return startTime;
				}

				@Override
				public Progress getProgress() {
					return new ProgressImpl(1.0f);
				}

				@Override
				public String getDescription() {
					return exec.getExecutionInfo().getDescription();				
				}

				@Override
				public String getProject() {
					return "";
				}

				@Override
				public String getMessageCode() {
					return null;
				}
			};
			
			ae.execute(user, exec, new ExecutionMonitorBase() {
				private boolean wokeUp = false;
				
				@Override
				public void onSuccess(ExecutionResults results) {
					if (!wokeUp) {
						synchronized(in) {
							woken[0] = true;
							in.notify();
						}
						wokeUp = true;
					}
					try {
						// Closing the pipe marks the end of data for the reader, after all chunks
						// were written.
						pipe.close();
					} catch (IOException e) { }
				}
				
				@Override
				public void onError(LocException cause) {
					// The failure is recorded on returnStatus before the caller is woken, so the
					// check after the wait sees it.
					final String code = cause.getLocMsg().getCode();
					final String locMessage = cause.getLocalizedMessage(Locale.ENGLISH);
					final String message = locMessage;
					final String explain = cause.getMessage();
					final String subCode = cause.getLocMsg().getSubCode();
					
					StatusCode statusCodeError = new StatusCode() {
						@Override
						public String getCode() {
							return code;
						}

						@Override
						public String getMessage() {
							return message;
						}

						@Override
						public String getSubCode() {
							return subCode;
						}

						@Override
						public String explain() {
							return explain;
						}
					};

					
					returnStatus.setStatusCode(statusCodeError);
					returnStatus.setMessage(message);
					
					if (!wokeUp) {
						synchronized(in) {
							woken[0] = true;
							in.notify();
						}
						wokeUp = true;
					}
					try {
						pipe.close();
					} catch (IOException e) { }
				}
			} );

			// The caller blocks here until the content listener delivers its first chunk or the
			// monitor reports success or error. Each of those paths notifies on in at most once,
			// guarded by its own wokeUp flag, and sets woken first.
			synchronized(in) {
				while (!woken[0]) {
					in.wait();
				}
			}

			// Any recorded error, whatever its code, reaches the caller as invalid offsets.
			if (returnStatus.getStatusCode() != null) {
				throw new FileApiException(ApplicationCode.FILESYSTEM_INVALID_OFFSETS);
			}
			
			return in;
	
		} else {

			FsInputStream in = null;
			try {
				// The extension of the last path part picks the codec first; props stays empty.
				Tuple2<String, String> ne = FileUtils.getNameAndExtension(fullPath.lastPart());

				FileSystemProvider fs = ((FileSystemProvider) ServiceRegistrar.get()
						.getService(FileSystemProvider.class)).createWithUser(user);
				in = fs.readFile(fullPath);
				Properties props = new Properties();

				DataCompressorSetup setup =
						new DataCompressorSetup().getBuilder()
						.setFilePath(fullPath.asString())
						.setFileSystemProvider(fs)
						.setInputStream(in)
						.setConfiguration(props)
						.build();
				// pick the decompressor by file extension, falling back to the given compression type.
				DataCompressorCodec decompressor =
						((DataCompressorService) ServiceRegistrar.get()
						.getService(DataCompressorService.class))
						.createCompressor(ne._2());
				
				if (decompressor == null) {
					decompressor =
							((DataCompressorService) ServiceRegistrar.get()
									.getService(DataCompressorService.class))
									.createCompressor(compressionType);
				} 
				
				// When no codec exists for the extension or for compressionType, the raw stream is
				// closed and null is returned instead of an error.
				if (decompressor == null) {
					IOUtils.close(in);
					return null;
				}
				decompressor.init(setup);
				long start = offset;
				// The codec receives the range from offset to offset plus length; offset 100 with
				// length 50 gives 100 to 150.
				long end = length + offset;
				try {
					in = decompressor.createInputStream(start, end);
					return in;
				}
				catch (java.lang.NoClassDefFoundError exp){
					throw new FileApiException(ApplicationCode.FILESYSTEM_FILE_COMPRESS_FORMAT_NOT_SUPPORTED);
				}
				catch (DataCompressorCodecException ex){
					throw new FileApiException(ApplicationCode.FILESYSTEM_INVALID_OFFSETS);
				}
				catch (RuntimeException e){
					throw new FileApiException(ApplicationCode.FILESYSTEM_FILE_COMPRESS_FORMAT_NOT_SUPPORTED, e);
				}

				
			} catch (Exception exp) {
				// Closes whichever stream in last referred to before rethrowing.
				IOUtils.close(in);
				throw exp;
			}
		}
	}

}
