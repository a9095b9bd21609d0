/*
 * Lists the files under a root folder whose paths satisfy a pattern matcher chosen from the
 * pattern string. The builder methods set the resolver, user and file system, which process()
 * needs because every folder listing and directory test goes through them. process() recurses
 * folder by folder from the root, using the depth counter to stop once the matcher's depth is
 * exceeded, and collects PathInfo pairs of physical and logical paths. Each folder is read through
 * the project resolver or, for other schemes, through PathService and the file system.
 */
package com.qualara.ae.pathvisitor;

import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.pathservice.Operation;
import com.qualara.ae.pathservice.PathService;
import com.qualara.ae.pathservice.resolvers.ProjectFileResolver;
import com.qualara.ae.security.User;
import com.qualara.utilities.path.Path;
import com.qualara.utilities.services.ServiceRegistrar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PathVisitor {

	private ProjectFileResolver resolver   = null;
	private FileSystemProvider  fileSystem = null;
	
    private User    user        = null;
    private Path    root        = null;
    private PathMatcher pathMatcher = null;
    
    private static final String UNDERSCORE = "_";
    private static final String DOT        = ".";
    
    /**
     * Current nesting level during a walk; shared by the recursive match calls.
     */
    private long    depth  = 0;
    
    
    public PathVisitor(Path root, String pattern) {
    	this.root        = root;
        this.pathMatcher = PathMatcherFactory.getPathMatcher(pattern);
        pathMatcher.initialize(root, pattern);
    }
    
    public PathVisitor withResolver(ProjectFileResolver resolver) { 
    	this.resolver = resolver;
    	return this;
    }
    
    public PathVisitor withUser(User user) { 
    	this.user = user; 
    	return this;
    }

    public PathVisitor withFileSystem(FileSystemProvider fileSystem) { 
    	this.fileSystem  = fileSystem;
    	return this;
    }

    
    public List<PathInfo> process() {
    	
        List<PathInfo> pathInfos = new ArrayList<PathInfo>();
        // Reset so the same visitor can be processed more than once.
        depth = 0;
        
        match(root, pathInfos);
        
        return pathInfos;
    }
    
    private void match(Path parent, List<PathInfo> pathInfos) {
    	
    	if (pathMatcher.getDepth() < ++depth) {
    		return;
    	}
    	
    	List<PathInfo> content = resolveFolderContent(parent);
    	
        for (PathInfo pathInfo : content) {    // iterate through folder content paths
            
        	Path physicalPath = pathInfo.getPhysicalPath();
        	Path logicalPath  = pathInfo.getLogicalPath();
        	
        	if ( isDir(physicalPath) ) {       // recurse into a folder
                
                // Recursion follows the logical path, so project folders are listed again through
                // the resolver.
                match(logicalPath, pathInfos);
                --depth;
                continue; 
            }
        	
        	String fileName = logicalPath.lastPart();
        	// Names starting with '_' or '.' are skipped only for files; such folders are still
        	// entered.
        	if (fileName.startsWith(UNDERSCORE) || fileName.startsWith(DOT)) {
        		continue;                  
        	}
            
            // Matchers see the logical path, so glob patterns are relative to the project rather
            // than the file system.
            if ( pathMatcher.match(logicalPath) ) {
            	pathInfos.add(pathInfo);
            }
        }
    }

    /**
     * Returns one PathInfo per folder entry, in listing order. Each pairs the absolute physical
     * path with a project-relative logical path when the resolver recognises a project path, or
     * with the physical path itself otherwise.
     */
    private List<PathInfo> resolveFolderContent(Path parent) {
      
        final PathService        ps     = (PathService) ServiceRegistrar.get().getService(PathService.class);
        final List<PathInfo>       pathInfos = new ArrayList<PathInfo>();
        
        // A file path that is neither absolute nor slash-prefixed is handled like a project path.
        boolean isRelativePath = parent.getScheme().equals("file") && !parent.isAbsolute() && !parent.hasPrefixSlash();
        Map<String, Path> content;
        
        if (parent.getScheme().equals("project") || parent.getScheme().equals("") || isRelativePath) {

        	content = resolver.resolveFolderContent(user, parent);
        	
        } else {
        	
        	final Path resolvedPath = ps.resolvePath(parent, user, Operation.READ);
    		final List<Path> fsContentList = fileSystem.readFolder(resolvedPath);
    			
    		// LinkedHashMap keeps the file system's listing order; each listed entry's string is
    		// appended as a name to the resolved folder.
    		content = new LinkedHashMap<String, Path>( fsContentList.size() );
            
    		for (Path curPath : fsContentList) {
                    String  fileName   = curPath.asString();
                    Path actualPath = resolvedPath.appendPart(fileName);
                    content.put( fileName, actualPath.asAbsolute() );
            }
        }
        
        Path physicalPath = null;
        Path logicalPath  = null;
        
        for ( Map.Entry<String, Path> entry : content.entrySet() ) {
                
            physicalPath = entry.getValue().asAbsolute();
            
            // The resolver is consulted for every entry, whichever branch produced it, so it must
            // be set even for non-project roots.
            if ( resolver.isProjectPath(user, physicalPath) ) {

                logicalPath = resolver.extractRelativePath(user, physicalPath);
            
            } else {

                logicalPath = physicalPath;
            } 

            pathInfos.add( new PathInfo(physicalPath, logicalPath) );
        }
        
        return pathInfos;
    }
    
    /**
     * Asks the file system for metadata, so withFileSystem must have been called first.
     */
    private boolean isDir(Path path) {
        return fileSystem.getMetaData(path).isDir();
    }
    
	PathMatcher getPathMatcher() { return pathMatcher; }
	
}
