/*
 * Serves text-analysis results and session housekeeping for a REST layer, working against
 * per-repository Lucene storage folders under the configured local repository root. Every
 * repository, session or backup id first goes through resolveChild, which rejects ids that would
 * escape their base folder. Each read helper opens a reader on that folder, makes one query and
 * closes the reader in a finally block, so no reader outlives a call. executeTA prepares a model
 * container and an input data source, runs an extraction program and then removes what it created.
 * getTLASimulation combines extraction, pattern and macro-relation indexes into one record per
 * document, with punctuation wrapped in span tags.
 */
package com.qualara.ae.resttaapi;

import com.ibm.spss.textanalytics.DocInfo;
import com.ibm.spss.textanalytics.DocInfo.DocSearchKind;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.StorageException;
import com.ibm.spss.textanalytics.StorageManagerLucene;
import com.ibm.spss.textanalytics.TLAInfo;
import com.ibm.spss.textanalytics.TLAMacroTRRInfo;
import com.ibm.spss.textanalytics.TLASimulationInfo;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.catbuilder.GetLinksConfig;
import com.ibm.spss.textanalytics.catbuilder.LinkInfo;
import com.ibm.spss.textanalytics.catbuilder.LinkReader;
import com.ibm.spss.textanalytics.catbuilder.lucene.LinkReaderLucene;
import com.ibm.spss.textanalytics.extractor.ExtractionIndexReaderLucene;
import com.ibm.spss.textanalytics.extractor.ExtractionReaderLucene;
import com.ibm.spss.textanalytics.extractor.XtrTopMostFreqConfig;
import com.ibm.spss.textanalytics.tla.TLAIndexReaderLucene;
import com.ibm.spss.textanalytics.tla.TLAReaderLucene;
import com.ibm.spss.textanalytics.tla.TLATopMostFreqConfig;
import com.ibm.spss.textanalytics.utils.FileUtils;
import com.ibm.spss.textanalytics.utils.TimeUtil;
import com.qualara.ae.aslhelpers.AslProgram;
import com.qualara.ae.client.ContainerApi;
import com.qualara.ae.client.FileApi;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.exception.DataSourceApiException;
import com.qualara.ae.client.local.LocalClient;
import com.qualara.ae.client.local.LocalDataSourceApi;
import com.qualara.ae.client.local.LocalFileApi;
import com.qualara.ae.client.local.LocalProjectApi;
import com.qualara.ae.client.meta.DataSourceInfo;
import com.qualara.ae.client.meta.PathInfo;
import com.qualara.ae.http.HTTPRequest;
import com.qualara.ae.http.requeststate.RequestState;
import com.qualara.ae.security.User;
import com.qualara.ae.taclient.TaClientUtils;
import com.qualara.ta.common.TAProperties;
import com.qualara.utilities.path.Path;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stateless holder of static helpers; nothing is cached between calls, so concurrent calls only
 * share the storage folders themselves.
 */
public class ResttaHelpers {
	private static final Logger log = LogManager.getLogger(ResttaHelpers.class);
	
	/**
	 * Joins base and name and checks that the canonical form of the result stays inside the
	 * canonical base plus a trailing separator. For example, base "r" with name "../x" resolves
	 * outside "r/" and throws IllegalArgumentException. An empty name resolves to the base itself,
	 * which lacks the trailing separator, so it is rejected too. The un-canonicalised joined path
	 * is what gets returned; IOException from canonicalisation is rethrown unchecked.
	 */
	private static String resolveChild(String base, String name){
		String path = base+File.separator+name;
		try {
			String root = new File(base+File.separator).getCanonicalPath();
			// Canonical paths drop the trailing separator, so it is added back; without it a
			// sibling such as "repo2" would pass a prefix test against "repo".
			if(!root.endsWith(File.separator)){
				root = root+File.separator;
			}
			String target = new File(path).getCanonicalPath();
			if(!target.startsWith(root)){
				throw new IllegalArgumentException("Invalid identifier: "+name);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return path;
	}
	
	/**
	 * Pages through the most frequent extracted terms; the paging arguments go to the reader
	 * unchanged.
	 */
	public static PagedResult<TermInfo> getTopMostFrequentXtrElems(String repositoryId, XtrTopMostFreqConfig config, int perPage, int pageNum) throws StorageException{
		String repositoryPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryId);
		ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
		extractionReader.setStoragePath(repositoryPath);
		// open sits outside the try, so if it throws there is nothing to close; the finally covers
		// only the query.
		extractionReader.open();
		PagedResult<TermInfo> termInfos;
		try {
			termInfos =  extractionReader.getTopMostFreq(config, perPage, pageNum);
		} finally {
			extractionReader.close();
		}
		return termInfos;
	}
	
	/**
	 * Same open/query/close pattern as the term variant, but reads the pattern (TLA) index.
	 */
	public static PagedResult<TLAInfo> getTopMostFrequentPatternElems(String repositoryId, TLATopMostFreqConfig config, int perPage, int pageNum) throws StorageException{
		String repositoryPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryId);
		TLAReaderLucene tlaReader = new TLAReaderLucene();
		tlaReader.setStoragePath(repositoryPath);
		tlaReader.open();
		PagedResult<TLAInfo> termInfos;
		try {
			termInfos =  tlaReader.getTopMostFreq(config, perPage, pageNum);
		} finally {
			tlaReader.close();
		}
		return termInfos;
	}
	
	/**
	 * Returns the nth matching document with highlighting for a query. TERM and TYPE are answered
	 * from the extraction index; any other kind is answered from the pattern index plus the
	 * "leadterm" extraction index that the pattern reader needs. The result starts as "" but every
	 * branch overwrites it.
	 */
	public static String getDoc(String repositoryId, DocSearchKind searchkind, int nthdoc, String query, boolean besthl, boolean bJsonMode) throws StorageException{	
		String repositoryPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryId);
		String taggedDoc = "";
		if(searchkind == DocSearchKind.TERM){
			ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
			extractionReader.setStoragePath(repositoryPath);
			extractionReader.open();
			try {
				taggedDoc = extractionReader.getNthDocForTerm(nthdoc, query, besthl , bJsonMode);
			} finally {
				extractionReader.close();
			}
			
		} else if(searchkind == DocSearchKind.TYPE){
			ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
			extractionReader.setStoragePath(repositoryPath);
			extractionReader.open();
			try {
				// Unlike the TERM branch, the type lookup addresses the document by its Lucene doc
				// id.
				taggedDoc = extractionReader.getNthDocForTypeByLuceneDocId(nthdoc, query, besthl , bJsonMode);
			} finally {
				extractionReader.close();
			}
			
		} else {
			TLAReaderLucene tlaReader = new TLAReaderLucene();
			tlaReader.setStoragePath(repositoryPath);
			tlaReader.open(); 
			try {
				// A separate storage manager on the same folder backs the lead-term index; it is
				// opened inside the pattern reader's try so both are released in reverse order.
				StorageManagerLucene storageEnv = new StorageManagerLucene();
				storageEnv.setStoragePath(repositoryPath);
				ExtractionIndexReaderLucene leadtermIndexReader = new ExtractionIndexReaderLucene(storageEnv, "leadterm");
				leadtermIndexReader.open();
				try {
					// TYPEPATTERN searches by type pattern; every other remaining kind falls to
					// the term-pattern search.
					if(searchkind == DocSearchKind.TYPEPATTERN){
						taggedDoc = tlaReader.getNthDocTextForType(nthdoc, query, besthl , bJsonMode , true, leadtermIndexReader);
					} else {
						taggedDoc = tlaReader.getNthDocTextForTerm(nthdoc, query, besthl , bJsonMode , true, leadtermIndexReader);
					}
				} finally {
					leadtermIndexReader.close();
				}
			} finally {
				tlaReader.close();
			}
		}
		return taggedDoc;
	}
	
	/**
	 * Pages documents matching a query, choosing the extraction reader for TERM and TYPE and the
	 * pattern reader otherwise; the result stays null only if a reader returns null.
	 */
	public static PagedResult<DocInfo> getDocs(String repositoryId, DocSearchKind searchkind, int maxPerPage, int pageNum, String query) throws StorageException{
		String repositoryPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryId);
		PagedResult<DocInfo> docs = null;
		if(searchkind == DocSearchKind.TERM || searchkind == DocSearchKind.TYPE){
			ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
			extractionReader.setStoragePath(repositoryPath);
			extractionReader.open();
			try {
				if(searchkind == DocSearchKind.TYPE){
					docs = extractionReader.getDocsForType(maxPerPage, pageNum, query);
				} else {
					docs = extractionReader.getDocsForTerm(maxPerPage, pageNum, query);
				}
			} finally {
				extractionReader.close();
			}
			
		} else {
			TLAReaderLucene tlaReader = new TLAReaderLucene();
			tlaReader.setStoragePath(repositoryPath);
			tlaReader.open(); 
			try {
				if(searchkind == DocSearchKind.TYPEPATTERN){
					docs =  tlaReader.getDocsForType(maxPerPage, pageNum, query);
				} else {
					docs =  tlaReader.getDocsForTerm(maxPerPage, pageNum, query);
				}
			} finally {
				tlaReader.close();
			}
		}
		return docs;
	}
	
	/**
	 * The link reader takes its folder in the constructor rather than through setStoragePath.
	 */
	public static PagedResult<LinkInfo> getLinks(String repositoryId, GetLinksConfig config, int perPage, int pageNum) throws StorageException{
		String repositoryPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryId);
		LinkReader linkReader = new LinkReaderLucene(repositoryPath);
		linkReader.open();
		PagedResult<LinkInfo> result;
		try {
			result = linkReader.getLinksPaged(config, perPage, pageNum);
		} finally {
			linkReader.close();
		}
		return result;
	}
	
	/**
	 * Counts lead terms carrying any of the given types.
	 */
	public static int getNbLeadTermsHavingType(String repositoryId, List<String> types) throws StorageException{
		String repositoryPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryId);
		ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
		extractionReader.setStoragePath(repositoryPath);
		extractionReader.open();
		int nb;
		try {
			// The reader's count is narrowed to int, so a value above Integer.MAX_VALUE would not
			// survive the cast.
			nb = (int) extractionReader.getNbLeadTermsHavingType(types);
		} finally {
			extractionReader.close();
		}
		return nb;
	}
	
	/**
	 * Returns how many documents contain the given lead term.
	 */
	public static int getNbDocs(String repositoryId, String leadterm) throws StorageException{
		String repositoryPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryId);
		ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
		extractionReader.setStoragePath(repositoryPath);
		extractionReader.open();
		int nb;
		try {
			nb = extractionReader.getLeadtermNbDocs(leadterm);
		} finally {
			extractionReader.close();
		}
		return nb;			
	}
	
	/**
	 * Runs an extraction program for a project with settings taken from props, and writes back
	 * into props the values the program builder reads later. The user and locale come from the
	 * HTTP request bound to the current thread, so this must run on a request thread. When
	 * isContainer is missing, Boolean.valueOf yields false, so the file at spssmlContainerLocation
	 * is then treated as a file to upload.
	 */
	public static void executeTA(Properties props, List<String> records){
		String lang = props.getProperty("template_language");
		String projectName = props.getProperty("projectName");
		String sessionName = props.getProperty("sessionName");
		String dataSourceName = props.getProperty("dataSourceName");
		boolean isContainer = Boolean.valueOf(props.getProperty("isContainer"));
		String spssmlPath = props.getProperty("spssmlContainerLocation");
		HTTPRequest request = (HTTPRequest) RequestState.get().getValue();
		User user = request.getUser();
		LocalClient localClient = new LocalClient(user, request.getLocale());
		LocalProjectApi localProject = new LocalProjectApi(user, Locale.getDefault());
		LocalDataSourceApi localDataSource = null;
		String dsSourceName = null;
		try {
			if(!isContainer){
				// The project lock is taken only in the upload case, and the finally releases it
				// only under the same condition.
				localProject.lockProject(projectName, null);
				Path path = new Path(projectName).appendPart("spssmlContainer");
				// a new container location will be created
				localClient.getContainerApi().createContainer(path, ContainerApi.ContainerType.zip);				
				// The file is read from the local path given in props and stored in the new zip
				// container under the fixed item name "pmml.xml".
				InputStream content = new FileInputStream(spssmlPath);
				try {
					localClient.getContainerApi().putContainerItemContent(path, "pmml.xml", "application/vnd.pmml+xml", content);
				} finally {
					content.close();
				}
				// props now hold only the container's last path part in place of the local file
				// path; getAslProgram below reads the updated value.
				String containerPath = path.lastPart();
				props.setProperty("spssmlContainerLocation", containerPath);
			}
			// Inline records take priority: they go into a temporary source named
			// projectName_DataSource, which also replaces any dataSourceName in props. With no
			// records, a non-empty dataSourceName is required.
			if(records != null && !records.isEmpty()){
				dsSourceName = projectName+"_DataSource";
				props.setProperty("dataSourceName", dsSourceName);
				localDataSource = createTemporaryDataSource(localProject, projectName, user, dsSourceName, records, lang);
			} else if(dataSourceName == null || dataSourceName.isEmpty() ){
				throw new RuntimeException("not input records and no data source provided");
			} else {
				dsSourceName = dataSourceName;
			}
			// Must follow the props updates above, because the program is built from the container
			// location and data source name stored there.
			AslProgram aslprogram = TaClientUtils.Extraction.getAslProgram(projectName, sessionName, props);
			TaClientUtils.syncExecuteASL(localClient, projectName, aslprogram, null);			
		} catch (IOException e) {
			 throw new RuntimeException(e);
		} finally {
			// Only the temporary data source is deleted; a caller-named source is left alone
			// because localDataSource stays null for it.
			if(localDataSource != null){
				localDataSource.deleteDataSource(dsSourceName);
			}
			if(!isContainer){
				localProject.discardProjectLock(projectName);
			}
		}		
	}
	
	/**
	 * Builds one simulation record per document of the repository named in props: the document
	 * text with punctuation tagged, the pattern matches found in it, and its macro-relation
	 * entries with the gaps between them filled by single-word entries. Records are keyed by
	 * position 0..nbDocs-1, and the returned list follows HashMap value order rather than a sort.
	 */
	public static List<TLASimulationInfo> getTLASimulation(Properties props) throws StorageException{
		Map<Integer, TLASimulationInfo> mapResults = new HashMap<Integer, TLASimulationInfo>();
		String repositoryName = props.getProperty("repositoryName");
		ExtractionReaderLucene extractionReader = new ExtractionReaderLucene();
		extractionReader.setStoragePath(new Path(resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryName)).asString());
		extractionReader.setDisablePseudoTermTagging(true); // retrieve the text field instead of pseudo terms
		extractionReader.open();
		try {
			// Documents are visited by Lucene doc id from 0 up to this count, so the map keys are
			// exactly 0..nbDocs-1.
			int nbDocs = extractionReader.getTermNbDoc();
			for(int i=0; i<nbDocs;i++){
				String doc = extractionReader.getDocForTermByLuceneDocId(i, "", false, false);
				doc = tagSeparators(doc);
				mapResults.put(i, new TLASimulationInfo(i, doc));
			}
			TLAReaderLucene tlaReader = new TLAReaderLucene();
			Path repositoryPath = new Path(resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, repositoryName));
			tlaReader.setStoragePath(repositoryPath.asString());
			tlaReader.open(); 
			try {
				StorageManagerLucene storageEnv = new StorageManagerLucene();
				storageEnv.setStoragePath(repositoryPath.asString());
				ExtractionIndexReaderLucene leadtermIndexReader = new ExtractionIndexReaderLucene(storageEnv, "leadterm");
				leadtermIndexReader.open();
				try {
		
					// Get the TLA concepts per document
					Iterator<TLAInfo> tlaIterator = tlaReader.getTLAInfosByDoc(true);
					while(tlaIterator.hasNext()){
						TLAInfo tla = tlaIterator.next();
						String pattern = tla.getTermPattern();
						String text = tlaReader.getDocTextForTermByTAdocId(tla.getDocId(), pattern,true, false, false ,leadtermIndexReader);
						// When the term pattern gives no text, the type pattern is tried for the
						// same document, and its result is stored even if also empty.
						if(text.isEmpty()){
							pattern = tla.getTypePattern();
							text = tlaReader.getDocTextForTypeByTAdocId( tla.getDocId(), pattern, true, false ,false ,leadtermIndexReader);
						}
						tla.setText(text);
						mapResults.get(tla.getDocId()).getTLAInfos().add(tla);
					}
		
					// Add the macroTRR info
					storageEnv = new StorageManagerLucene();
					storageEnv.setStoragePath(repositoryPath.asString());
					TLAIndexReaderLucene macroTRRIndexReader = new TLAIndexReaderLucene(storageEnv, "macroTRR");
					macroTRRIndexReader.open();
					try {

						Iterator<TLAMacroTRRInfo> tlaMacroTRRIterator = macroTRRIndexReader.getMacroTRRs().iterator();
						while(tlaMacroTRRIterator.hasNext()){
							TLAMacroTRRInfo tlaMacroTRRinfo = tlaMacroTRRIterator.next();
							mapResults.get(tlaMacroTRRinfo.getDocId()).getTLAMacroTRRInfos().add(tlaMacroTRRinfo);
						}
		
						// Uses the plain document text here, not the tagged text, because
						// addMacroTRRInfo works with character offsets into the raw text.
						for(int i=0; i<nbDocs;i++){
							String doc = extractionReader.getDocTextByLuceneDocId(i);
							TLASimulationInfo tlaSimInfo = mapResults.get(i);
							List<TLAMacroTRRInfo> lTlaMacroTRRInfos = tlaSimInfo.getTLAMacroTRRInfos();
							lTlaMacroTRRInfos = addMacroTRRInfo(doc, lTlaMacroTRRInfos);
							tlaSimInfo.setTLAMacroTRRInfos(lTlaMacroTRRInfos);
						}
				
					} finally {
						macroTRRIndexReader.close();
					}
				} finally {
					leadtermIndexReader.close();
				}
			} finally {
				tlaReader.close();
			}
		} finally {
			extractionReader.close();
		}
		return new ArrayList<TLASimulationInfo>(mapResults.values());
	}
	
	/**
	 * Takes entries assumed sorted by begin offset and puts a single-word entry, with empty fields
	 * and -1 as its last argument, before each entry for every word between the previous entry's
	 * end and this entry's start. Example: doc "the big dog ran" with one entry "dog" at 8: pos 0
	 * differs from 8, text "the big" gives "the" at 0 and "big" at 4, then "dog" is added and pos
	 * becomes 11. Text after the last entry is not split. An empty list is returned unchanged.
	 */
	private static List<TLAMacroTRRInfo> addMacroTRRInfo(String doc, List<TLAMacroTRRInfo> lTlaMacroTRRs){
		if(lTlaMacroTRRs.size()!=0){
			ArrayList<TLAMacroTRRInfo> lNewTlaMacroTRRs = new ArrayList<TLAMacroTRRInfo>();
			int pos = 0;
			for(TLAMacroTRRInfo tlaMacroTRR : lTlaMacroTRRs){
				int beginOffset = tlaMacroTRR.getBeginOffset();
				if(pos != tlaMacroTRR.getBeginOffset()){
					// Leading spaces are skipped so that the offsets of the new word entries count
					// from the first non-space character.
					while(doc.charAt(pos)==' '){
						pos++;
					}
					String text = doc.substring(pos, beginOffset).trim();
					if(!text.isEmpty()){
						String[] tokens = text.split("\\s+");
						int posToken = 0;
						for(int ii = 0; ii<tokens.length;ii++){
							// Each word is searched from the end of the previous one, so a
							// repeated word still gets its own offset instead of the first match.
							posToken = text.indexOf(tokens[ii],posToken);
							lNewTlaMacroTRRs.add(new TLAMacroTRRInfo(tokens[ii],"","","",pos+posToken,-1));
							posToken = posToken + tokens[ii].length();
						}
					}
				}
				lNewTlaMacroTRRs.add(tlaMacroTRR);
				// The next gap starts where this entry's concept text ends, measured from its
				// begin offset.
				pos = beginOffset + tlaMacroTRR.getConcept().length();
			}
			return lNewTlaMacroTRRs;
		}
		return lTlaMacroTRRs;
	}
	
	/**
	 * Wraps punctuation in span tags carrying a category class, but only in text outside spans
	 * already present. Each pass handles the chunk before the next "<span" and then copies that
	 * span through its first "</span>" unchanged. Inside a chunk the replace calls run in
	 * sequence, and each one scans the output of the previous ones.
	 */
	private static String tagSeparators(String s){
		StringBuffer sb = new StringBuffer("");
		int currentPos =0;
		while(currentPos<s.length()){
			String textChunk;
			int nextSpanStartPos = s.indexOf("<span", currentPos);
			
			// isolate the next text chunk
			if(nextSpanStartPos >= 0)
				textChunk = s.substring(currentPos,nextSpanStartPos);
			else
				textChunk = s.substring(currentPos);
			
			textChunk = textChunk.replace("\"", "<span title=\"QUOTE xxtiretxx xxguillemetxx\" class=\"QUOTE\">xxguillemetxx<XXXspan>");
			textChunk = textChunk.replace("-", "<span title=\"DASH - -\" class=\"DASH\">-<XXXspan>");
			textChunk = textChunk.replace("/", "<span title=\"SLASH - /\" class=\"SLASH\">/</span>");
			textChunk = textChunk.replace("<XXXspan>", "</span>");
			textChunk = textChunk.replace("xxtiretxx", "-");
			textChunk = textChunk.replace("xxguillemetxx", "\"");
			
			// The doubled sequence is wrapped first under a placeholder, so the single-sequence
			// rule on the next line wraps it as one span instead of two; the placeholder is then
			// turned back into the doubled text.
			textChunk = textChunk.replace("\u00e2\u20ac\u201d\u00e2\u20ac\u201d", "<span title=\"DASH - temp_rep\" class=\"DASH\">temp_rep</span>");
			textChunk = textChunk.replace("\u00e2\u20ac\u201d", "<span title=\"DASH - \u00e2\u20ac\u201d\" class=\"DASH\">\u00e2\u20ac\u201d</span>");
			textChunk = textChunk.replace("temp_rep", "\u00e2\u20ac\u201d\u00e2\u20ac\u201d");
			textChunk = textChunk.replace("\u00ef\u00bd\u017e", "<span title=\"DASH - \u00ef\u00bd\u017e\" class=\"DASH\">\u00ef\u00bd\u017e</span>");
			
			textChunk = textChunk.replace(",", "<span title=\"SEP - ,\" class=\"SEP\">,</span>");
			textChunk = textChunk.replace("\u00ef\u00bc\u0152", "<span title=\"SEP - \u00ef\u00bc\u0152\" class=\"SEP\">\u00ef\u00bc\u0152</span>");
			textChunk = textChunk.replace("\u00e3\u20ac?", "<span title=\"SEPJA - ,\" class=\"SEPJA\">,</span>");
			
			textChunk = textChunk.replace(":", "<span title=\"COLON - :\" class=\"COLON\">:</span>");
			textChunk = textChunk.replace("\u00ef\u00bc\u0161", "<span title=\"COLON - \u00ef\u00bc\u0161\" class=\"COLON\">\u00ef\u00bc\u0161</span>");
			
			textChunk = textChunk.replace("(", "<span title=\"PARENTHESES - (\" class=\"PARENTHESES\">(</span>");
			textChunk = textChunk.replace(")", "<span title=\"PARENTHESES - )\" class=\"PARENTHESES\">)</span>");
			textChunk = textChunk.replace("\u00ef\u00bc\u02c6", "<span title=\"PARENTHESES - \u00ef\u00bc\u02c6\" class=\"PARENTHESES\">\u00ef\u00bc\u02c6</span>");
			textChunk = textChunk.replace("\u00ef\u00bc\u2030", "<span title=\"PARENTHESES - \u00ef\u00bc\u2030\" class=\"PARENTHESES\">\u00ef\u00bc\u2030</span>");
			
			textChunk = textChunk.replace("\u00e2\u20ac?", "<span title=\"QUOTE - \u00e2\u20ac?\" class=\"QUOTE\">\u00e2\u20ac?</span>");
			textChunk = textChunk.replace("\u00e2\u20ac\u02dc", "<span title=\"QUOTE - \u00e2\u20ac\u02dc\" class=\"QUOTE\">\u00e2\u20ac\u02dc</span>");
			textChunk = textChunk.replace("\u00e2\u2022\u0161", "<span title=\"QUOTE - \u00e2\u2022\u0161\" class=\"QUOTE\">\u00e2\u2022\u0161</span>");
			textChunk = textChunk.replace("\u00e2\u2022\u2014", "<span title=\"QUOTE - \u00e2\u2022\u2014\" class=\"QUOTE\">\u00e2\u2022\u2014</span>");
			textChunk = textChunk.replace("\u00e2\u201d\u201d", "<span title=\"QUOTE - \u00e2\u201d\u201d\" class=\"QUOTE\">\u00e2\u201d\u201d</span>");
			textChunk = textChunk.replace("\u00e2\u201d?", "<span title=\"QUOTE - \u00e2\u201d?\" class=\"QUOTE\">\u00e2\u201d?</span>");
			textChunk = textChunk.replace("\u00e3\u20ac\u0160", "<span title=\"QUOTE - \u00e3\u20ac\u0160\" class=\"QUOTE\">\u00e3\u20ac\u0160</span>");
			textChunk = textChunk.replace("\u00e3\u20ac\u2039", "<span title=\"QUOTE - \u00e3\u20ac\u2039\" class=\"QUOTE\">\u00e3\u20ac\u2039</span>");
			textChunk = textChunk.replace("\u00e3\u20ac\u02c6", "<span title=\"QUOTE - \u00e3\u20ac\u02c6\" class=\"QUOTE\">\u00e3\u20ac\u02c6</span>");
			textChunk = textChunk.replace("\u00e3\u20ac\u2030", "<span title=\"QUOTE - \u00e3\u20ac\u2030\" class=\"QUOTE\">\u00e3\u20ac\u2030</span>");
			
			textChunk = textChunk.replace("{", "<span title=\"BRACES - {\" class=\"BRACES\">{</span>");
			textChunk = textChunk.replace("}", "<span title=\"BRACES - }\" class=\"BRACES\">}</span>");

			// Same placeholder technique as the doubled dash, so a doubled sequence becomes one
			// ELLIPSIS span.
			textChunk = textChunk.replace("\u00e2\u20ac\u00a6\u00e2\u20ac\u00a6", "<span title=\"ELLIPSIS - temp_rep\" class=\"ELLIPSIS\">temp_rep</span>");
			textChunk = textChunk.replace("\u00e2\u20ac\u00a6", "<span title=\"ELLIPSIS - \u00e2\u20ac\u00a6\" class=\"ELLIPSIS\">\u00e2\u20ac\u00a6</span>");
			textChunk = textChunk.replace("temp_rep", "\u00e2\u20ac\u00a6\u00e2\u20ac\u00a6");
			
			textChunk = textChunk.replace("[", "<span title=\"BRACKETS - [\" class=\"BRACKETS\">[</span>");
			textChunk = textChunk.replace("]", "<span title=\"BRACKETS - ]\" class=\"BRACKETS\">]</span>");
			
			textChunk = textChunk.replace("\\", "<span title=\"BACKSLASH - \\\" class=\"BACKSLASH\">\\</span>");
			
			textChunk = textChunk.replace("|", "<span title=\"PIPE - |\" class=\"PIPE\">|</span>");
			
			textChunk = textChunk.replace("+", "<span title=\"PLUS - +\" class=\"PLUS\">+</span>");
			
			sb.append(textChunk);
			
			// Add the complete span section (start tag, within text and end tag)
			if(nextSpanStartPos >= 0){

				// The copied span runs from its start tag through the first closing tag after it,
				// so text inside an existing span is never tagged.
				int nextSpanEndPos = s.indexOf("</span>",nextSpanStartPos)+"</span>".length();
				sb.append(s.substring(nextSpanStartPos,nextSpanEndPos));

				currentPos = nextSpanEndPos;
				
			} else {
				// this was the last text chunk
				currentPos = s.length();
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Writes a two-column CSV (text, language) and a matching data model into the project folder,
	 * then registers a data source over them using the csv parser. Each record is quoted with
	 * inner quotes doubled, so the record say "hi" with language en becomes the line "say
	 * ""hi""",en. The same file names are used on every call, and the caller deletes the source by
	 * name.
	 */
	private static LocalDataSourceApi createTemporaryDataSource(LocalProjectApi localProject, String projectName, User user, String dsSourceName, List<String> records, String lang){								
		String dataFileName = "executetladata.csv";
		String modelFileName = "executetladata.xml";
		Date date = new Date();		
		try{
			if ( log.isEnabled(Level.INFO) )
				log.info("Create temporary Datasource " + dsSourceName);	
			LocalFileApi api = new LocalFileApi(user, Locale.getDefault());
			LocalDataSourceApi localDataSource = new LocalDataSourceApi(user, Locale.getDefault());
			Path dataPath = new Path(projectName + "/" + dataFileName);
			Path modelPath = new Path(projectName + "/" + modelFileName);
			
			String dataModelXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DataModel><Fields count=\"2\"><Field measure=\"nominal\" name=\"text\" role=\"input\" storage=\"string\"></Field><Field measure=\"nominal\" name=\"lang\" role=\"input\" storage=\"string\"></Field></Fields></DataModel>";
			String data="";
			for(String rec : records){
				// Only the record is quoted; the language value is written as given.
				data+="\""+rec.replace("\"", "\"\"")+"\","+lang+"\n";
			}
			((FileApi)api).createFile(dataPath, new ByteArrayInputStream(data.getBytes("UTF-8")), true);
			((FileApi)api).createFile(modelPath, new ByteArrayInputStream(dataModelXML.getBytes("UTF-8")), true);
			DataSourceInfo ds = new DataSourceInfo(dsSourceName);
			ds.setDataModel(modelPath.asString());
			ArrayList<PathInfo> dataFilesList = new ArrayList<PathInfo>();
			String inputSpecification = "{ \"parser\":{ \"name\":\"csv\", \"config\":{ }  } }";
			dataFilesList.add(new PathInfo(dataPath.asString()).withInputSpecification(inputSpecification));
			ds.setDataSourceFiles(dataFilesList);	

			// create a new datasource
			try {
				// A DataSourceApiException from creation is swallowed, so the api object is
				// returned either way and the caller still runs its delete.
				localDataSource.createDataSource(ds);
			} catch (DataSourceApiException e){
				// creation errors are ignored
			}
			
			if ( log.isEnabled(Level.INFO) )
				log.info("Temporary Datasource creation completed in " + TimeUtil.getElapsedTime(date));
			
			return localDataSource;
		} catch (UnsupportedEncodingException e) {
		    throw new RuntimeException(e);
		} catch (DataSourceApiException e) {
			throw new RuntimeException(e);
		} catch (ApiException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Copies the session's repository folder into a backup folder named after the same id under a
	 * fixed temporary base; both paths pass the containment check.
	 */
	public static void backupSession(String sessionId) {
		String inputPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, sessionId);
		String ouputPath = resolveChild(File.separator+"tmp"+File.separator+"tabackup", sessionId);
		try {
			FileUtils.copyDirectory(new File(inputPath), new File(ouputPath));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies the backup saved under the old id into the repository folder of the new id, which
	 * lets one backup seed a session with a different id.
	 */
	public static void restoreSession(String oldSessionId, String newSessionId) {
		String inputPath = resolveChild(File.separator+"tmp"+File.separator+"tabackup", oldSessionId);
		String ouputPath = resolveChild(TAProperties.LOCAL_FINAL_REPOSITORY_PATH, newSessionId);
		try {
			FileUtils.copyDirectory(new File(inputPath), new File(ouputPath));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
