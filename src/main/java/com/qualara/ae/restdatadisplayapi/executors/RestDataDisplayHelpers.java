/*
 * Runs data-display queries against one repository directory. Each public method turns the
 * repository name into a path under the configured final-repository root, builds a new
 * Lucene-backed data-display API on that path, and forwards its arguments, passing the path again
 * as the first argument. The category and descriptor searches also open a "leadterm" extraction
 * index reader on a storage manager pointed at the same path, and close it when the call ends. No
 * state is kept between calls: every call builds its own API object and, where used, its own
 * reader.
 */
package com.qualara.ae.restdatadisplayapi.executors;

import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPIException;
import com.ibm.spss.textanalytics.datadisplay.DataDisplayAPI_Lucene;
import com.ibm.spss.textanalytics.datadisplay.DocInfoWithCats;
import com.ibm.spss.textanalytics.extractor.ExtractionIndexReaderLucene;
import com.qualara.ta.common.TAProperties;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;

public class RestDataDisplayHelpers {

	/**
	 * Returns one page of documents that match the given category UIDs; page number and page size
	 * pass through unchanged, so their allowed range is whatever the data-display API accepts.
	 */
	public static PagedResult<DocInfoWithCats> getMatchingDocInfoForCategories(
	        String repository,
	        DataDisplayAPI.DataDisplayConfig config,
	        List<String> userSelectedCatUIDs,
	        int _pageNum,
	        int _perPage )
	        throws DataDisplayAPIException,
	        StorageException {

		String repositoryPath = resolveRepositoryPath(repository);

		// The storage manager only gives the index reader its location; the API object gets the
		// path separately.
		StorageManagerLucene storageEnv = new StorageManagerLucene();
		storageEnv.setStoragePath(repositoryPath);

		// The reader is opened before the try block, so if open throws, the finally below does not
		// run and close is not called on it.
		ExtractionIndexReaderLucene leadtermIndexReader = new ExtractionIndexReaderLucene(storageEnv, "leadterm");
		leadtermIndexReader.open();

		try {
			DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
			PagedResult<DocInfoWithCats> result = api.getMatchingDocInfoForCategories(repositoryPath, config, userSelectedCatUIDs, _pageNum,
			        _perPage, leadtermIndexReader);

			return result;
		} finally {
			// The reader is closed only after the call has returned or thrown. It is created per
			// request and never shared.
			leadtermIndexReader.close();
		}
	}

	/**
	 * Same flow as the category search, with one category UID plus its selected descriptors, and
	 * the same open-then-try order for the leadterm reader.
	 */
	public static PagedResult<DocInfoWithCats> getMatchingDocInfoForDescriptors(
	        String repository,
	        DataDisplayAPI.DataDisplayConfig config,
	        String userSelectedCatUID,
	        List<String> userSelectedDescriptors,
	        int _pageNum,
	        int _perPage )
	        throws DataDisplayAPIException,
	        StorageException {

		String repositoryPath = resolveRepositoryPath(repository);

		StorageManagerLucene storageEnv = new StorageManagerLucene();
		storageEnv.setStoragePath(repositoryPath);

		ExtractionIndexReaderLucene leadtermIndexReader = new ExtractionIndexReaderLucene(storageEnv, "leadterm");
		leadtermIndexReader.open();

		try {
			DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
			PagedResult<DocInfoWithCats> result = api.getMatchingDocInfoForDescriptors(repositoryPath, config, userSelectedCatUID,
			        userSelectedDescriptors, _pageNum, _perPage, leadtermIndexReader);

			return result;
		} finally {
			leadtermIndexReader.close();
		}
	}

	/**
	 * Term search needs no leadterm reader; the types, TL terms and TL types searches below follow
	 * this same pattern and differ only in the API method they call. The path check can throw
	 * IllegalArgumentException, which is unchecked and so does not appear in the throws clause.
	 */
	public static PagedResult<DocInfoWithCats> getMatchingDocInfoForTerms(
            String repository,
            DataDisplayAPI.DataDisplayConfig config,
            Collection<String> termList,
            int _pageNum,
            int _perPage) throws DataDisplayAPIException
	{
		String repositoryPath = resolveRepositoryPath(repository);
			
		DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
		PagedResult<DocInfoWithCats> result = api.getMatchingDocInfoForTerms(
		        repositoryPath, config, termList,
		        _pageNum, _perPage);

		return result;
	}
	
	public static PagedResult<DocInfoWithCats> getMatchingDocInfoForTypes(
            String repository,
            DataDisplayAPI.DataDisplayConfig config,
            Collection<String> typeList,
            int _pageNum,
            int _perPage) throws DataDisplayAPIException
	{
		String repositoryPath = resolveRepositoryPath(repository);
			
		DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
		PagedResult<DocInfoWithCats> result = api.getMatchingDocInfoForTypes(
		        repositoryPath, config, typeList,
		        _pageNum, _perPage);

		return result;
	}
	
	public static PagedResult<DocInfoWithCats> getMatchingDocInfoForTLTerms(
            String repository,
            DataDisplayAPI.DataDisplayConfig config,
            Collection<String> termList,
            int _pageNum,
            int _perPage) throws DataDisplayAPIException
	{
		String repositoryPath = resolveRepositoryPath(repository);
			
		DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
		PagedResult<DocInfoWithCats> result = api.getMatchingDocInfoForTLTerms(
		        repositoryPath, config, termList,
		        _pageNum, _perPage);

		return result;
	}
	
	public static PagedResult<DocInfoWithCats> getMatchingDocInfoForTLTypes(
            String repository,
            DataDisplayAPI.DataDisplayConfig config,
            Collection<String> typeList,
            int _pageNum,
            int _perPage) throws DataDisplayAPIException
	{
		String repositoryPath = resolveRepositoryPath(repository);
			
		DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
		PagedResult<DocInfoWithCats> result = api.getMatchingDocInfoForTLTypes(
		        repositoryPath, config, typeList,
		        _pageNum, _perPage);

		return result;
	}
	
    /**
     * Returns the text of document idoc as the API produces it for the selected categories; the
     * list is passed on as given, whether empty or not, and the descriptor, term and type variants
     * below work the same way.
     */
    public static String getDocumentTextForCategories(
            String repository,
            List<String> userSelectedCatUIDs,
            int idoc) throws DataDisplayAPIException
    {
        String repositoryPath = resolveRepositoryPath(repository);
            
        DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
        String result = api.getDocumentTextForCategories(
                repositoryPath, userSelectedCatUIDs, idoc);
        
        return result;
    }
    
    public static String getDocumentTextForDescriptors(
            String repository,
            List<String> userSelectedDescriptors,
            int idoc) throws DataDisplayAPIException
    {
        String repositoryPath = resolveRepositoryPath(repository);
            
        DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
        String result = api.getDocumentTextForDescriptors(
                repositoryPath, userSelectedDescriptors, idoc);
        
        return result;
    }  
	
    public static String getDocumentTextForTerms(String repository,
			List<String> userSelectedTerms,
			int idoc) throws DataDisplayAPIException
    {
		String repositoryPath = resolveRepositoryPath(repository);
			
    	DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
    	String result = api.getDocumentTextForTerms(
    			repositoryPath, userSelectedTerms, idoc);
    	
    	return result;
    }
    
    public static String getDocumentTextForTypes(String repository,
			List<String> userSelectedTypes,
			int idoc) throws DataDisplayAPIException
    {
		String repositoryPath = resolveRepositoryPath(repository);
			
    	DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
    	String result = api.getDocumentTextForTypes(
    			repositoryPath, userSelectedTypes, idoc);
    	
    	return result;
    }
    
    public static String getDocumentTextForTLTerms(String repository,
			List<String> userSelectedTerms,
			int idoc) throws DataDisplayAPIException
    {
		String repositoryPath = resolveRepositoryPath(repository);
			
    	DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
    	String result = api.getDocumentTextForTLTerms(
    			repositoryPath, userSelectedTerms, idoc);
    	
    	return result;
    }
    
    public static String getDocumentTextForTLTypes(String repository,
			List<String> userSelectedTypes,
			int idoc) throws DataDisplayAPIException
    {
		String repositoryPath = resolveRepositoryPath(repository);
			
    	DataDisplayAPI_Lucene api = new DataDisplayAPI_Lucene(repositoryPath);
    	String result = api.getDocumentTextForTLTypes(
    			repositoryPath, userSelectedTypes, idoc);
    	
    	return result;
    }

    /**
     * Joins the root and the name with the platform separator, and rejects any name whose
     * normalized absolute path falls outside the root. For example, with root R, "sales" gives
     * R/sales and passes, while "../other" normalizes to a sibling of R and throws
     * IllegalArgumentException.
     */
    private static String resolveRepositoryPath(String repository) {
        String basePrefix = TAProperties.LOCAL_FINAL_REPOSITORY_PATH + File.separator;
        String repositoryPath = basePrefix + repository;
        // Both paths are made absolute and normalized so that "." and ".." segments are removed
        // before comparing; Path.startsWith compares whole name segments, so a root named repo
        // does not contain repo2.
        Path basePath = Paths.get(basePrefix).toAbsolutePath().normalize();
        Path resolvedPath = Paths.get(repositoryPath).toAbsolutePath().normalize();
        if (!resolvedPath.startsWith(basePath)) {
            throw new IllegalArgumentException("Invalid repository: " + repository);
        }
        // The joined string is returned rather than the normalized one, so "a/../b" passes the
        // check and comes back as R/a/../b.
        return repositoryPath;
    }
}
