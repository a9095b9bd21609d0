package com.qualara.ae.taclient;

import com.ibm.spss.textanalytics.DocInfo;
import com.ibm.spss.textanalytics.PagedResult;
import com.ibm.spss.textanalytics.TLAInfo;
import com.ibm.spss.textanalytics.TLASimulationInfo;
import com.ibm.spss.textanalytics.TermInfo;
import com.ibm.spss.textanalytics.catbuilder.GetLinksConfig;
import com.ibm.spss.textanalytics.catbuilder.LinkInfo;
import com.ibm.spss.textanalytics.extractor.XtrTopMostFreqConfig;
import com.ibm.spss.textanalytics.tla.TLATopMostFreqConfig;
import com.qualara.ae.client.exception.ApiException;
import com.qualara.ae.client.meta.ExecutionListener;

import java.util.List;
import java.util.Properties;

/**
 * String-based TA Client API. This API provides a facade to retrieve data from TA sessions,
 * based on the REST version of TA. This API is useful for non-Java applications as it makes use
 * of easily serializable objects like String, List, int, ...
 */
public interface TaClientApi {
	/**
	 * get TopMostFrequent concept
	 * 
	 * @throws ApiException
	 */
	PagedResult<TermInfo> getTopMostFrequentConcepts( String sessionName,
										XtrTopMostFreqConfig apiConfiguration,
										int offset,
										int nbRecords ) throws ApiException ;

	/**
	 * get TopMostFrequent type
	 * 
	 * @throws ApiException
	 */
	PagedResult<TermInfo> getTopMostFrequentTypes( String sessionName,
										 XtrTopMostFreqConfig apiConfiguration,
										  int offset,
										  int nbRecords ) throws ApiException ;

	/**
	 * get TopMostFrequent Term pattern TLA
	 * 
	 * @throws ApiException
	 */
	PagedResult<TLAInfo> getTopMostFrequentTermPatterns( String sessionName,
										    TLATopMostFreqConfig apiConfiguration,
										     int offset,
										     int nbRecords ) throws ApiException ;

	/**
	 * get TopMostFrequent Type pattern TLA
	 * 
	 * @throws ApiException
	 */
	PagedResult<TLAInfo> getTopMostFrequentTypePatterns( String sessionName,
										    TLATopMostFreqConfig apiConfiguration,
										     int offset,
										     int nbRecords ) throws ApiException ;

	/**
	 * get TLA simulation results
	 * 
	 * @throws ApiException
	 */
	List<TLASimulationInfo> getTLASimulationResults( String sessionName ) throws ApiException ;

	/**
	 * From here on, methods declare no checked exception, unlike the ones above. Paging is by
	 * offset and record count, not by the page index used in DataDisplayClientApi.
	 */
	public PagedResult<DocInfo> getDocs( String sessionName,
			DocInfo.DocSearchKind searchKind,
			int offset,
			int nbRecords,
			String searchTerm );
	
	/**
	 * docId is an int, while DataDisplayClientApi takes long ids, so ids above Integer.MAX_VALUE
	 * cannot be passed here.
	 */
	public String getDoc( String sessionName, DocInfo.DocSearchKind searchKind, int docId, String searchTerm,
			boolean wrapPreBlock );
	
	PagedResult<LinkInfo> getLinks(String sessionName, GetLinksConfig linkConfig,
	   		  int offset, int nbRecords);
	
	int getNbLeadTermsHavingType(String sessionName, List<String> types);
	
	int getNbDocs(String sessionName, String usesTheoryMark);
	
	/**
	 * The second overload differs only by adding a list of field names.
	 */
	void executeTA( Properties params );
	
	void executeTA( Properties params, List<String> fieldNames );

	/**
	 * These take the remote client explicitly and return nothing. Progress and results reach the
	 * caller only through the listener.
	 */
	void executeTA( com.qualara.ae.client.ApiStub remoteAsClient, Properties props, ExecutionListener listener);

	void executeTAScoring( com.qualara.ae.client.ApiStub remoteAsClient, Properties props, ExecutionListener listener );

	void createDataSource( com.qualara.ae.client.ApiStub remoteAsClient, String dataSourceName, String jdbcUrl, List<String> allFieldNames, 
			String dbPassword);
	
	void deleteDataSource( com.qualara.ae.client.ApiStub remoteAsClient, String dataSourceName );
	
    void backupSession( String modelId);
    
    void restoreSession( String modelId, String archiveName);
}
